package com.example.onebuttonplayer;

public final class R {
    private R() {}
    
    public static final class id {
        private id() {}
        public static int viewPager = 2131231223;
        public static int tabLayout = 2131231169;
        public static int showNameInput = 2131231130;
        public static int selectFilesBtn = 2131231119;
        public static int selectedFilesContainer = 2131231122;
        public static int saveShowBtn = 2131231098;
        public static int clearShowBtn = 2131230836;
        public static int addEventBtn = 2131230791;
        public static int eventTypeSpinner = 2131230902;
        public static int trackSpinner = 2131231208;
        public static int eventsListContainer = 2131230903;
        public static int playBtn = 2131231079;
        public static int pauseBtn = 2131231075;
        public static int stopBtn = 2131231164;
        public static int showName = 2131231129;
        public static int eventCount = 2131230901;
        public static int playStatus = 2131231080;
        public static int statusIndicator = 2131231161;
        public static int statusIcon = 2131231160;
        public static int statusText = 2131231162;
        public static int showsRecyclerView = 2131231132;
        public static int noShowsMessage = 2131231038;
        public static int createdDate = 2131230855;
        public static int noFilesMessage = 2131231036;
        public static int noEventsMessage = 2131231035;
    }
    
    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int fragment_load = 2131427375;
        public static int fragment_configure = 2131427374;
        public static int fragment_play = 2131427376;
        public static int item_show = 2131427377;
        public static int dialog_event = 2131427373;
    }
    
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
    }
    
    public static final class style {
        private style() {}
        public static int AppTheme = 2131755019;
    }
}
