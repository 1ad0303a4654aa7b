/*
 * Supplies RemoteViews rows for a widget collection from CityRepository. The host calls
 * onDataSetChanged to load a snapshot of the cities, then getCount, getItemId and getViewAt read
 * that snapshot by position; each row sets name, offset text, a clock time zone and a fill-in
 * intent carrying the city id.
 */
package com.coloros.alarmclock.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.oplus.alarmclock.R;

import java.util.ArrayList;
import java.util.List;

import app.clock.ui.CityInfo;
import app.clock.ui.CityUtils;
import worldclock.CityRepository;

/**
 * Serves the rows of the widget's world_city_list: one row per added city, with its name, day/offset text and
 * a clock in its zone. A row tap fills the list's template intent with the city id.
 */
public class DigitalAppWidgetCityService extends RemoteViewsService {
    public static final String EXTRA_CITY_ID = "city_id";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CityFactory(getApplicationContext());
    }

    static final class CityFactory implements RemoteViewsFactory {
        private final Context context;
        private List<CityInfo> cities = new ArrayList<>();

        CityFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Copies the repository list so that positions cannot shift between getCount and
            // getViewAt; the snapshot changes only on the next onDataSetChanged.
            cities = new ArrayList<>(CityRepository.getInstance().getAllCities());
        }

        @Override
        public void onDestroy() {
            cities.clear();
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            CityInfo city = cities.get(position);
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.digital_widget_city_item);
            row.setTextViewText(R.id.widget_city_name, city.getCityName());
            row.setTextViewText(R.id.widget_city_offset, CityUtils.getTimeOffsetDescription(city.getTimezone()));
            // Invokes setTimeZone(String) on the widget_city_time view inside the host; the view
            // class there must allow that method to be called remotely.
            row.setString(R.id.widget_city_time, "setTimeZone", city.getTimezone());
            Intent fillIn = new Intent();
            fillIn.putExtra(EXTRA_CITY_ID, city.getCityId());
            // The fill-in intent is merged into the list's pending intent template, so a tap
            // delivers EXTRA_CITY_ID for this row.
            row.setOnClickFillInIntent(R.id.widget_city_item, fillIn);
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the city ids, which hasStableIds promises stay tied to the same city across
            // refreshes.
            return cities.get(position).getCityId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
