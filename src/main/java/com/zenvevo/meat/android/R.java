package com.zenvevo.meat.android;

/** Automatically generated file. DO NOT MODIFY **/
public final class R 
{
	public final static class attr 
	{
		public static final int refreshSlot = 2130771968;
		public static final int bgColor = 2130771969;
		public static final int txtColor = 2130771970;
		public static final int isNoAd = 2130771971;
	}
	
	public final static class drawable 
	{
		public static final int icon = 2130837504;
	}
	
	public final static class id 
	{
		public static final int movie = 2131165185;
		public static final int ad2 = 2131165184;
	}
	
	public final static class layout 
	{
		public static final int main = 2130903040;
	}
	
	public final static class raw 
	{
		public static final int theme = 2130968576;
		public static final int thememp3 = 2130968577;
	}
	
	public final static class string 
	{
		public static final int app_name = 2131034112;
	}
	public final static class style 
	{
		public static final int Theme_NoBackground = 2131099648;
	}
	public final static class styleable 
	{
	    public static final int[] com_innerActive_ads_InnerActiveAdView = {
	    	0x7f010000, 
	    	0x7f010001,
	    	0x7f010002,
	    	0x7f010003,
    	};
	    public static final int com_innerActive_ads_InnerActiveAdView_refreshSlot = 0;
	    public static final int com_innerActive_ads_InnerActiveAdView_bgColor = 1;
	    public static final int com_innerActive_ads_InnerActiveAdView_txtColor = 2;
	    public static final int com_innerActive_ads_InnerActiveAdView_isNoAd = 3;
	};
}
