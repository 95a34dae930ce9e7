/*
 * Holds fixed game settings and translates the five credit-package product ids into per-package
 * values. The platform channel is a compile-time constant. The Google billing flag is the only
 * mutable state; it starts false until setSupportGoogleBilling changes it. The four lookup methods
 * run the same chain of string comparisons over the same ids. Each returns its own table value, or
 * a zero or empty default for any other id, so a new package must be added to all four to be
 * recognised everywhere.
 */
package com.minelor.spartanwar.consts;

/**
 * 
 * GameConfig saves some constant values for the game: such as the platform channel and the credit packages.
 *
 */
public class GameConfig {
	/*
	 * the channel of the platform the game uses.
	 */
	private static final PlatformChannel channel = PlatformChannel.gp_android;

	/**
	 * Changed only through setSupportGoogleBilling and read back by isSupportGoogleBilling.
	 */
	private static boolean supportGoogleBilling = false;
	public static final boolean NEED_CHECK_SIZE = false;
	public static final boolean NEED_REFRESH_SYS_LOCALE = false;

	/**
	 * getPlatformChannel: return the channel which the game wants to connect
	 * 
	 * @return platformChannel
	 */
	public static PlatformChannel getPlatformChannel() {
		return channel;
	}

	/**
	 * 
	 * isSupportGoogleBilling: check whether should support google billing.
	 * 
	 * @return true: enable google billing;
	 */
	public static boolean isSupportGoogleBilling() {
		return supportGoogleBilling;
	}

	/**
	 * setSupportGoogleBilling: set whether should support google billing
	 * 
	 * @param supportGooglePlayPayment
	 */
	public static void setSupportGoogleBilling(boolean supportGooglePlayPayment) {
		GameConfig.supportGoogleBilling = supportGooglePlayPayment;
	}
	/**
	 * Matches id exactly and case-sensitively. An unrecognised id yields an empty string, and a
	 * null id throws NullPointerException because equals is called on it.
	 */
	public static String getEventName(String id){
		String eventNameStr="";
		if(id.equals("ge2_500_credits_an")){
			eventNameStr="832010920";
		}else if(id.equals("ge2_1200_credits_an")){
			eventNameStr="832010952";
		}else if(id.equals("ge2_2500_credits_an")){
			eventNameStr="832010924";
		}
		else if(id.equals("ge2_6500_credits_an")){
			eventNameStr="832010914";
		}else if(id.equals("ge2_14000_credits_an")){
			eventNameStr="832010922";
		}
		return eventNameStr;
	}
	/**
	 * Returns a boxed Double from the same id chain; for example, "ge2_1200_credits_an" gives 9.99
	 * and any other id gives 0.0.
	 */
	public static Double getEventPrice(String id){
		Double eventPrice=0.00;
		if(id.equals("ge2_500_credits_an")){
			eventPrice=4.99;
		}else if(id.equals("ge2_1200_credits_an")){
			eventPrice=9.99;
		}else if(id.equals("ge2_2500_credits_an")){
			eventPrice=19.99;
		}
		else if(id.equals("ge2_6500_credits_an")){
			eventPrice=49.99;
		}else if(id.equals("ge2_14000_credits_an")){
			eventPrice=99.99;
		}
		return eventPrice;
	}
	
	/**
	 * Integer price per package; for example, "ge2_2500_credits_an" gives 128 and unknown ids give
	 * 0.
	 */
	public static int getAlipayPrice_int(String id){
		int alipayPrice=0;
		if(id.equals("ge2_500_credits_an")){
			alipayPrice=30;
		}else if(id.equals("ge2_1200_credits_an")){
			alipayPrice=68;
		}else if(id.equals("ge2_2500_credits_an")){
			alipayPrice=128;
		}
		else if(id.equals("ge2_6500_credits_an")){
			alipayPrice=328;
		}else if(id.equals("ge2_14000_credits_an")){
			alipayPrice=648;
		}
		return alipayPrice;
	}
	
	/**
	 * Credits granted per package, which differ from the number in the id: "ge2_500_credits_an"
	 * gives 600 and "ge2_14000_credits_an" gives 15000, while unknown ids give 0.
	 */
	public static int getCreditNUm(String id){
		int creditNum=0;
		if(id.equals("ge2_500_credits_an")){
			creditNum=600;
		}else if(id.equals("ge2_1200_credits_an")){
			creditNum=1250;
		}else if(id.equals("ge2_2500_credits_an")){
			creditNum=2750;
		}
		else if(id.equals("ge2_6500_credits_an")){
			creditNum=7000;
		}else if(id.equals("ge2_14000_credits_an")){
			creditNum=15000;
		}
		return creditNum;
	}
}
