package com.melvito;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int primaryTextColor=0x7f010001;
        public static final int secondaryTextColor=0x7f010002;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
    }
    public static final class drawable {
        public static final int a=0x7f020000;
        public static final int ap=0x7f020001;
        public static final int b=0x7f020002;
        public static final int back=0x7f020003;
        public static final int backf=0x7f020004;
        public static final int background=0x7f020005;
        public static final int bp=0x7f020006;
        public static final int brick1=0x7f020007;
        public static final int brick2=0x7f020008;
        public static final int brick3=0x7f020009;
        public static final int brick4=0x7f02000a;
        public static final int brick5=0x7f02000b;
        public static final int brick6=0x7f02000c;
        public static final int brick7=0x7f02000d;
        public static final int brick8=0x7f02000e;
        public static final int cpumap=0x7f02000f;
        public static final int cput=0x7f020010;
        public static final int down=0x7f020011;
        public static final int downp=0x7f020012;
        public static final int easy=0x7f020013;
        public static final int easyp=0x7f020014;
        public static final int hard=0x7f020015;
        public static final int hardp=0x7f020016;
        public static final int help=0x7f020017;
        public static final int helpc=0x7f020018;
        public static final int helpt=0x7f020019;
        public static final int hssingle=0x7f02001a;
        public static final int hstable=0x7f02001b;
        public static final int hsvscpu=0x7f02001c;
        public static final int icon=0x7f02001d;
        public static final int icon1=0x7f02001e;
        public static final int l1=0x7f02001f;
        public static final int l10=0x7f020020;
        public static final int l2=0x7f020021;
        public static final int l3=0x7f020022;
        public static final int l4=0x7f020023;
        public static final int l5=0x7f020024;
        public static final int l6=0x7f020025;
        public static final int l7=0x7f020026;
        public static final int l8=0x7f020027;
        public static final int l9=0x7f020028;
        public static final int largelogo=0x7f020029;
        public static final int left=0x7f02002a;
        public static final int leftarrow=0x7f02002b;
        public static final int leftp=0x7f02002c;
        public static final int levelt=0x7f02002d;
        public static final int lose=0x7f02002e;
        public static final int menu1=0x7f02002f;
        public static final int menu1f=0x7f020030;
        public static final int menu2=0x7f020031;
        public static final int menu2f=0x7f020032;
        public static final int menu3=0x7f020033;
        public static final int menu3f=0x7f020034;
        public static final int musicoff=0x7f020035;
        public static final int musicon=0x7f020036;
        public static final int no0=0x7f020037;
        public static final int no1=0x7f020038;
        public static final int no2=0x7f020039;
        public static final int no3=0x7f02003a;
        public static final int no4=0x7f02003b;
        public static final int no5=0x7f02003c;
        public static final int no6=0x7f02003d;
        public static final int no7=0x7f02003e;
        public static final int no8=0x7f02003f;
        public static final int no9=0x7f020040;
        public static final int normal=0x7f020041;
        public static final int normalp=0x7f020042;
        public static final int over=0x7f020043;
        public static final int pause=0x7f020044;
        public static final int pausef=0x7f020045;
        public static final int play=0x7f020046;
        public static final int playp=0x7f020047;
        public static final int reply=0x7f020048;
        public static final int replyp=0x7f020049;
        public static final int resume=0x7f02004a;
        public static final int resumep=0x7f02004b;
        public static final int right=0x7f02004c;
        public static final int rightarrow=0x7f02004d;
        public static final int rightp=0x7f02004e;
        public static final int shadow=0x7f02004f;
        public static final int sharedown=0x7f020050;
        public static final int shareup=0x7f020051;
        public static final int singlemap=0x7f020052;
        public static final int singlemap_back=0x7f020053;
        public static final int up=0x7f020054;
        public static final int upp=0x7f020055;
        public static final int win=0x7f020056;
    }
    public static final class id {
        public static final int ad=0x7f060001;
        public static final int tetris=0x7f060000;
    }
    public static final class layout {
        public static final int tetris_layout=0x7f030000;
    }
    public static final class raw {
        public static final int button=0x7f040000;
        public static final int dead=0x7f040001;
        public static final int delete=0x7f040002;
        public static final int doble=0x7f040003;
        public static final int down=0x7f040004;
        public static final int fall=0x7f040005;
        public static final int hold=0x7f040006;
        public static final int move=0x7f040007;
        public static final int quickdown=0x7f040008;
        public static final int rotate=0x7f040009;
        public static final int single=0x7f04000a;
        public static final int singlehappy=0x7f04000b;
        public static final int singlesad=0x7f04000c;
        public static final int tetris=0x7f04000d;
        public static final int triple=0x7f04000e;
        public static final int ulose=0x7f04000f;
        public static final int unhold=0x7f040010;
        public static final int uwin=0x7f040011;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
}
