/*
 * Maps a Locale to one entry of a fixed list of supported locale names. isSupportedLocale tests
 * for an exact match, and getSpecialLocale picks the closest entry, falling back by language and
 * by Chinese script or region. Both remember their last input and result in static fields, so a
 * repeat call with an equal Locale returns the cached answer without searching.
 */
package app.clock.ui;

import android.text.TextUtils;

import java.util.Locale;

import log.Logger;

/**
 * Have the same system language contains more than one supported locale,
 * Pick one default locale
 */
public class LocalizeUtil {
    private static final String TAG = "LocalizeUtil";
    
    /**
     * The last locale checked by isSupportedLocale and its result, shared by all callers.
     */
    public static Locale currentLocale = null;
    public static boolean isSupported = false;

    /**
     * The last locale resolved by getSpecialLocale and the name chosen for it; the name is null
     * when nothing matched.
     */
    public static String specialLocaleName = null;
    public static Locale specialLocale = null;

    public static String[] getSupportedLocales() {
        return new String[] {
            "ar_EG", "as_IN", "bn_BD",
            "bo_CN", "fa_IR", "fr_FR",
            "gu_IN", "hi_IN", "in_ID",
            "kk_KZ", "km_KH", "kn_IN",
            "lo_LA", "ml_IN", "mr_IN",
            "ms_MY", "my_MM", "my_ZG",
            "ne_NP", "or_IN", "pa_IN",
            "ru_RU", "si_LK", "sw_KE", 
            "ta_IN", "te_IN", "th_TH", 
            "fil_PH", "ur_PK", "vi_VN", 
            "ko_KR", "ja_JP", "cs_CZ",
            "ro_RO", "es_ES", "es_MX",
            "de_DE", "it_IT", "nb_NO",
            "sv_SE", "nl_NL", "el_GR",
            "hu_HU", "pl_PL", "pt_PT",
            "pt_BR", "tr_TR", "ug_CN",
            "uk_UA", "uz_UZ", "zh_TW",
            "iw_IL", "sr_RS_#Latn", 
            "de_CH", 
            "zh_CN", "zh_HK",
            "en_US", "ca_ES", "gl_ES",
            "da_DK", "eu_ES", "sk_SK",
            "bg_BG", "fi_FI", "hr_HR",
            "sl_SI"
	}; 
    }

    /**
     * Matches tags with a Hans script, such as "zh-Hans-CN", or exactly zh-CN, zh-SG or zh-MY.
     */
    public static boolean isSimplifiedChinese(Locale locale) {
	String languageTag = locale.toLanguageTag();
	return languageTag.contains("zh-Hans") || languageTag.equalsIgnoreCase("zh-CN") || languageTag.equalsIgnoreCase("zh-SG") || languageTag.equalsIgnoreCase("zh-MY");
    }

    public static boolean isTraditionalChinese(Locale locale) {
	String languageTag = locale.toLanguageTag();
	return languageTag.contains("zh-Hant") || languageTag.equalsIgnoreCase("zh-HK") || languageTag.equalsIgnoreCase("zh-TW") || languageTag.equalsIgnoreCase("zh-MO");
    }

    /**
     * A null locale returns the previous result. Matching uses Locale.toString(), so a script
     * appears as a suffix, as in "sr_RS_#Latn".
     */
    public static boolean isSupportedLocale(Locale locale) {
	if (locale == null) {
	    return isSupported;
	}

        if (locale.equals(currentLocale)) {
            return isSupported;
        }

	currentLocale = locale;

        String lc = locale.toString();
        isSupported = false;

        String[] sa = getSupportedLocales();
        final int receiveLen = sa.length;
        for (int i = 0; i < receiveLen; i++) {
            if (sa[i].equals(lc)) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    /**
     * First tries language_country exactly, and a zh_CN hit is then refined by script, so a
     * zh-Hant-CN locale ends up as zh_TW. Without an exact hit, the first entry with the same
     * language is used, so es_AR becomes es_ES, and Chinese locales get the same script
     * refinement. A null locale returns the cached name.
     */
    public static String getSpecialLocale(Locale locale) {
	if (locale == null || locale.equals(specialLocale)) {
	    return specialLocaleName;
	}

	specialLocale = locale;
	String lc = locale.getLanguage() + '_' + locale.getCountry();
	String languageTag = locale.toLanguageTag();
	specialLocaleName = null;
	Logger.debug(TAG, "deal special locale " + locale + " after " + lc + " languageTag: " + languageTag);


	String[] sa = getSupportedLocales();
	final int receiveLen = sa.length;
	for (int i = 0; i < receiveLen; i++) {
	    if (sa[i].equals(lc)) {
		specialLocaleName = sa[i];	
		break;
	    }
	}

	if (!TextUtils.isEmpty(specialLocaleName) && "zh_CN".equals(specialLocaleName)) {
	    if (isSimplifiedChinese(locale)) {
		specialLocaleName = "zh_CN";
	    } else if (isTraditionalChinese(locale)) {
		specialLocaleName = languageTag.contains("HK") ? "zh_HK" : "zh_TW";
	    }
	}

	if (TextUtils.isEmpty(specialLocaleName)) {
	    for (int i = 0; i < sa.length; i++) {
		String[] s = TextUtils.split(sa[i], "_");
		if (s[0].equals(locale.getLanguage())) {
		    if (isSimplifiedChinese(locale)) {
			specialLocaleName = "zh_CN";
			break;
		    } else if (isTraditionalChinese(locale)) {
			specialLocaleName = languageTag.contains("HK") ? "zh_HK" : "zh_TW";
			break;
		    } else {
			specialLocaleName = sa[i];
			break;
		    }
		}
	    }	    
	}

	return specialLocaleName;
    }
}
