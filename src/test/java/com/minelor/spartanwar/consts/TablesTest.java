/*
 * Checks GameConfig's product tables, PaymentChannel's codes and LocaleUitls's mappings between
 * Lua, iOS and Java language codes, including one run on a Traditional Chinese device.
 */
package com.minelor.spartanwar.consts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.minelor.spartanwar.Game;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.LocaleUitls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {
	@Test
	public void configTables() {
		assertEquals("832010952", GameConfig.getEventName("ge2_1200_credits_an"));
		assertEquals(49.99, GameConfig.getEventPrice("ge2_6500_credits_an"), 0);
		assertEquals(128, GameConfig.getAlipayPrice_int("ge2_2500_credits_an"));
		assertEquals(15000, GameConfig.getCreditNUm("ge2_14000_credits_an"));
		// A product id missing from the tables gives an empty name and zero for every number, not
		// an error.
		assertEquals("", GameConfig.getEventName("other"));
		assertEquals(0.0, GameConfig.getEventPrice("other"), 0);
		assertEquals(0, GameConfig.getAlipayPrice_int("other"));
		assertEquals(0, GameConfig.getCreditNUm("other"));
		assertEquals(PlatformChannel.gp_android, GameConfig.getPlatformChannel());

		// Codes 0 to 5 round-trip through valueOf and value(); 6 is outside the range and gives
		// null.
		for (int code = 0; code <= 5; code++) {
			assertEquals(code, PaymentChannel.valueOf(code).value());
		}
		assertNull(PaymentChannel.valueOf(6));
	}

	@Test
	public void languageCodes() {
		ActivityController<GameActivity> game = Game.start();
		assertEquals("ja", LocaleUitls.getIOSLanguageCodeFromLua("jp"));
		// An unknown Lua code falls back to "en", and an unknown iOS code falls back to Locale.US
		// below.
		assertEquals("en", LocaleUitls.getIOSLanguageCodeFromLua("xx"));
		assertEquals("zh", LocaleUitls.getJavaLanguageCodeFromIOS("zh_Hant"));
		assertEquals("de", LocaleUitls.getJavaLanguageCodeFromIOS("de"));
		assertEquals(Locale.SIMPLIFIED_CHINESE, LocaleUitls.getLocaleByIOSLanguageCode("zh_Hans"));
		assertEquals(new Locale("pt"), LocaleUitls.getLocaleByIOSLanguageCode("pt"));
		assertEquals(Locale.US, LocaleUitls.getLocaleByIOSLanguageCode("xx"));
		// Matching ignores case here, and on the default device Chinese maps to Simplified.
		assertEquals("zh_Hans", LocaleUitls.getIOSLanguageCodeFromJava("ZH"));
		assertEquals("fr", LocaleUitls.getIOSLanguageCodeFromJava("fr"));
		Game.stop(game);
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void traditionalChineseDevice() {
		ActivityController<GameActivity> game = Game.start();
		assertEquals("zh_Hant", LocaleUitls.getIOSLanguageCodeFromJava("zh"));
		Game.stop(game);
	}
}
