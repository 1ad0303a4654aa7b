/*
 * Forwards content-provider traffic between two authorities. Each insert, query, update or delete
 * arrives with a URI that contains the OPlus authority. The OPlus authority text is rewritten to
 * the ColorOS one, and the request is re-issued through the context's ContentResolver, so the
 * provider owning the ColorOS authority does the work. getType instead hands the rewritten URI to
 * the parent class. No state is kept between calls.
 */
package com.oplus.alarmclock.provider;

import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import log.Logger;

public class ClockProviderOPlus extends ClockProvider {
    private static final String TAG = "ClockProviderOPlus";

    private static final String METHOD_GET_WIDGET_COMPONENT_NAME = "getWidgetComponentName";

    /**
     * Holds only a class name, which is paired with the context's package when the component name
     * is built.
     */
    private static final String WORLD_CLOCK_WIDGET_COMPONENT_NAME = "com.coloros.alarmclock.widget.DigitalAppWidgetProvider";

    private static final String PARA_RESULT = "success";
    private static final String PARA_WIDGET_COMPONENT = "widgetComponentName";
    private static final int RESULT_SUCCESS = 1;

    /**
     * 处理跨进程发出的定制调用。
     *
     * @param method    调用的方法名。
     * @param arg       可为空。
     * @param extrasBundle 可能为 null，为 Call 方法提供的可选的附加数据。
     * @return 结果 Bundle；未识别的方法返回空 Bundle。
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extrasBundle) {
        Logger.debug(TAG,"call:" + method);
        final Bundle ret = new Bundle();
        // Any other method name returns an empty Bundle, so callers should check the success key
        // rather than expect null.
        if (METHOD_GET_WIDGET_COMPONENT_NAME.equals(method)) {
            ret.putInt(PARA_RESULT, RESULT_SUCCESS);
            // flattenToString yields the package, a slash, then the class name.
            ret.putString(PARA_WIDGET_COMPONENT, new ComponentName(getContext(), WORLD_CLOCK_WIDGET_COMPONENT_NAME).flattenToString());
        }
        return ret;
    }

    /**
     * 将 OPlus 授权替换为 ColorOS 授权。
     */
    private Uri replaceOPlusUri(Uri uri) {
        if (uri != null ) {
            // The text replacement hits every occurrence anywhere in the URI string, including
            // path and query. A URI without the OPlus authority comes back re-parsed but otherwise
            // unchanged.
            Uri newUri = Uri.parse(uri.toString().replace("com.oplus.alarmclock.alarmclock", "com.coloros.alarmclock.alarmclock"));
            Logger.debug(TAG, "query uri : " + uri + " newUri : " + newUri);
            return newUri;
        }
        // A null URI maps to null.
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return super.getType(replaceOPlusUri(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // The returned count comes from whichever provider serves the rewritten URI.
        return getContext().getContentResolver().delete(replaceOPlusUri(uri), selection, selectionArgs);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return getContext().getContentResolver().insert(replaceOPlusUri(uri), values);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getContext().getContentResolver().query(replaceOPlusUri(uri), projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getContext().getContentResolver().update(replaceOPlusUri(uri), values, selection, selectionArgs);
    }
}
