package com.orange.myorange.d4mclusterablepoi;

public final class R {

    public static final class drawable {

        public static final int ic_launcher=2130837882;
    }

    public static final class string {

        public static final int app_name=2131361868;
    }

    public static final class style {

        public static final int AppBaseTheme=2131427328;

        public static final int AppTheme=2131427329;
    }
}
