package com.platform.sdklib;

public final class R {

	public static final class drawable{
		public static final int ic_launcher = 2130837505;
		public static final int diamonds = 2130837504;
	}

	public static final class string {

		public final static int app_name = 2130968576;
		
	}

	public static final class style {

		public final static int AppBaseTheme = 2131034112;
		public final static int AppTheme = 2131034113;
				
	}
}
