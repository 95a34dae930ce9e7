/*
 * Converts language codes between three forms: short codes used by Lua, iOS-style codes that
 * CommonUtils.setLocale stores, and Java language strings or Locale objects. The iOS-style code is
 * the hub: Lua codes are turned into it, and it is turned into Java codes or a Locale. All matches
 * are exact and case-sensitive except the "zh" check in getIOSLanguageCodeFromJava. Every method
 * throws NullPointerException on a null input.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.galaxyempire2_android.platform.qihoo360.R;
import com.minelor.spartanwar.GameActivity;

import java.util.Locale;

public class LocaleUitls {
	private static final String TAG = "LocaleUitls";
	private static final boolean DEBUG = false;

	public static String getIOSLanguageCodeFromJava(String language) {
		// "zh" in any letter case is replaced by the app's language string resource; every other
		// code passes through unchanged.
		if (language.compareToIgnoreCase("zh") == 0) {
			return GameActivity.gameActivity.getString(R.string.language);
		}

		return language;
	}

	public static String getIOSLanguageCodeFromLua(String language) {
		// Defaults to "en", so any unlisted Lua code, such as "de", yields "en".
		String iosCode = "en";
		if (language.equals("en")) {
			iosCode = "en";
		} else if (language.equals("cn")) {
			iosCode = "zh_Hans";
		} else if (language.equals("zh")) {
			iosCode = "zh_Hant";
		} else if (language.equals("jp")) {
			iosCode = "ja";
		} else if (language.equals("ger")) {
			iosCode = "de";
		} else if (language.equals("fr")) {
			iosCode = "fr";
		} else if (language.equals("kr")) {
			iosCode = "ko";
		} else if (language.equals("it")) {
			iosCode = "it";
		} else if (language.equals("po")) {
			iosCode = "pt";
		} else if (language.equals("sp")) {
			iosCode = "es";
		} else if (language.equals("ru")) {
			iosCode = "ru";
		}

		return iosCode;
	}

	public static String getJavaLanguageCodeFromIOS(String language) {
		// Both Chinese variants collapse to "zh", so the script distinction is lost in this
		// direction.
		if (language.equals("zh_Hans")) {
			language = "zh";
		} else if (language.equals("zh_Hant")) {
			language = "zh";
		}

		return language;
	}

	@SuppressWarnings("deprecation")
	public static Locale getLocaleByIOSLanguageCode(String languageCode) {
		// Locale.US is the fallback for unlisted codes; pt, es and ru have no Locale constant here
		// and are built from the bare language code.
		Locale ret = Locale.US;
		if (languageCode.equals("en")) {
			ret = Locale.US;
		} else if (languageCode.equals("zh_Hans")) {
			ret = Locale.SIMPLIFIED_CHINESE;
		} else if (languageCode.equals("zh_Hant")) {
			ret = Locale.TRADITIONAL_CHINESE;
		} else if (languageCode.equals("ja")) {
			ret = Locale.JAPAN;
		} else if (languageCode.equals("de")) {
			ret = Locale.GERMANY;
		} else if (languageCode.equals("fr")) {
			ret = Locale.FRANCE;
		} else if (languageCode.equals("ko")) {
			ret = Locale.KOREA;
		} else if (languageCode.equals("it")) {
			ret = Locale.ITALY;
		} else if (languageCode.equals("pt")) {
			ret = new Locale("pt");
		} else if (languageCode.equals("es")) {
			ret = new Locale("es");
		} else if (languageCode.equals("ru")) {
			ret = new Locale("ru");
		}

		return ret;
	}
}
