package com.rennenia.smartshoppinglist;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f050000;
        public static final int ga_reportUncaughtExceptions=0x7f050001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int about_us=0x7f020000;
        public static final int add_new=0x7f020001;
        public static final int add_new_list=0x7f020002;
        public static final int add_new_text=0x7f020003;
        public static final int archive=0x7f020004;
        public static final int banner=0x7f020005;
        public static final int bg_dialogs=0x7f020006;
        public static final int bg_dialogs_apps=0x7f020007;
        public static final int bottom_bar=0x7f020008;
        public static final int buy1=0x7f020009;
        public static final int buy_yellow=0x7f02000a;
        public static final int close_gray=0x7f02000b;
        public static final int dialog_bg=0x7f02000c;
        public static final int dialog_close=0x7f02000d;
        public static final int erase=0x7f02000e;
        public static final int exa_label=0x7f02000f;
        public static final int exa_mobile_logo=0x7f020010;
        public static final int fb=0x7f020011;
        public static final int gplus=0x7f020012;
        public static final int gray_btn=0x7f020013;
        public static final int ic_launcher=0x7f020014;
        public static final int icon_cow=0x7f020015;
        public static final int icon_memory=0x7f020016;
        public static final int logo=0x7f020017;
        public static final int main_bg=0x7f020018;
        public static final int menu=0x7f020019;
        public static final int menu_transparent=0x7f02001a;
        public static final int no_ads_new=0x7f02001b;
        public static final int obout_us=0x7f02001c;
        public static final int other_apps=0x7f02001d;
        public static final int pencil=0x7f02001e;
        public static final int save=0x7f02001f;
        public static final int settings=0x7f020020;
        public static final int share=0x7f020021;
        public static final int share_bottom=0x7f020022;
        public static final int shop=0x7f020023;
        public static final int trash=0x7f020024;
        public static final int yellow_btn=0x7f020025;
    }
    public static final class id {
        public static final int about_bg=0x7f090025;
        public static final int about_divider=0x7f090028;
        public static final int about_email=0x7f09002e;
        public static final int about_email_exa=0x7f09002f;
        public static final int about_exa_desc=0x7f09002a;
        public static final int about_exa_logo=0x7f090029;
        public static final int about_ico=0x7f090027;
        public static final int about_version=0x7f09002b;
        public static final int about_www=0x7f09002c;
        public static final int about_www_exa=0x7f09002d;
        public static final int act_about_bg=0x7f090026;
        public static final int action_settings=0x7f090043;
        public static final int adView=0x7f09001a;
        public static final int ads=0x7f090002;
        public static final int apps_dialog_cow_icon=0x7f090032;
        public static final int apps_dialog_kiss_icon=0x7f090033;
        public static final int apps_dialog_no_button=0x7f090034;
        public static final int apps_dialog_positioning=0x7f090031;
        public static final int apps_dialog_yes_button=0x7f090035;
        public static final int buy_dialog_buy=0x7f09003a;
        public static final int buy_dialog_close=0x7f09003b;
        public static final int buy_dialog_main_layout=0x7f090039;
        public static final int dialog_are_you_sure_no_btn=0x7f090037;
        public static final int dialog_are_you_sure_text=0x7f090036;
        public static final int dialog_are_you_sure_yes_btn=0x7f090038;
        public static final int dialog_how_work_ok_btn=0x7f09003c;
        public static final int dialog_progress_text=0x7f09003d;
        public static final int dialog_set_title_ok_btn=0x7f090042;
        public static final int dialog_set_title_title_et=0x7f090041;
        public static final int main_about_btn=0x7f09001d;
        public static final int main_add_btn=0x7f090005;
        public static final int main_add_img=0x7f090015;
        public static final int main_add_new_list_img=0x7f090006;
        public static final int main_bg_image=0x7f090017;
        public static final int main_bottom_bar=0x7f090018;
        public static final int main_bottom_layout=0x7f090001;
        public static final int main_fb_btn=0x7f09001c;
        public static final int main_gplus_btn=0x7f09001b;
        public static final int main_image_bottom_layout=0x7f09000e;
        public static final int main_image_date_tv=0x7f090011;
        public static final int main_image_delete_btn=0x7f090013;
        public static final int main_image_edit_btn=0x7f090012;
        public static final int main_image_img=0x7f09000b;
        public static final int main_image_layout=0x7f09000a;
        public static final int main_image_left_line=0x7f09000d;
        public static final int main_image_list_name_tv=0x7f090010;
        public static final int main_image_right_line=0x7f09000f;
        public static final int main_image_top_line=0x7f09000c;
        public static final int main_images_layout=0x7f090007;
        public static final int main_layout=0x7f090000;
        public static final int main_left_image_img=0x7f090009;
        public static final int main_left_image_layout=0x7f090008;
        public static final int main_logo=0x7f090004;
        public static final int main_offline_ads=0x7f090019;
        public static final int main_other_apps_btn=0x7f090020;
        public static final int main_right_image_img=0x7f090016;
        public static final int main_right_image_layout=0x7f090014;
        public static final int main_share_btn=0x7f09001f;
        public static final int main_shop_btn=0x7f09001e;
        public static final int main_top_container=0x7f090003;
        public static final int note_eraser_btn=0x7f090023;
        public static final int note_note_img=0x7f090022;
        public static final int note_note_layout=0x7f090021;
        public static final int note_share_btn=0x7f090024;
        public static final int rate_dialog_later=0x7f09003f;
        public static final int rate_dialog_no=0x7f090040;
        public static final int rate_dialog_rate=0x7f09003e;
        public static final int rate_dialog_upper_layout=0x7f090030;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_note=0x7f030001;
        public static final int dialog_about_us=0x7f030002;
        public static final int dialog_apps_for_you_layout=0x7f030003;
        public static final int dialog_are_you_sure=0x7f030004;
        public static final int dialog_buy_layout=0x7f030005;
        public static final int dialog_how_does_it_work=0x7f030006;
        public static final int dialog_progress=0x7f030007;
        public static final int dialog_rate_layout=0x7f030008;
        public static final int dialog_set_title=0x7f030009;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int about_us=0x7f04000f;
        public static final int action_settings=0x7f040002;
        public static final int add_new=0x7f040014;
        public static final int app_name=0x7f040001;
        public static final int apps_for_you=0x7f04002c;
        public static final int archives=0x7f04000e;
        public static final int are_you_sure=0x7f04002d;
        public static final int are_you_sure_clear=0x7f040019;
        public static final int are_you_sure_delete=0x7f04001a;
        public static final int are_you_sure_quit=0x7f040017;
        public static final int are_you_sure_save=0x7f040018;
        public static final int billing_error=0x7f040005;
        public static final int buy=0x7f040035;
        public static final int change_name=0x7f04000d;
        public static final int clear_all=0x7f04000b;
        public static final int conn_error=0x7f040004;
        public static final int cross_out_products=0x7f040038;
        public static final int deleting_note=0x7f04001f;
        public static final int edit=0x7f040006;
        public static final int email=0x7f040040;
        public static final int email_exa=0x7f040041;
        public static final int exa_description=0x7f04003c;
        public static final int rennenia=0x7f04002e;
        public static final int facebook=0x7f040012;
        public static final int from=0x7f040021;
        public static final int ga_trackingId=0x7f040000;
        public static final int give_kiss=0x7f040031;
        public static final int give_kiss_desc=0x7f040032;
        public static final int google_plus=0x7f040013;
        public static final int how_does_it_work=0x7f040037;
        public static final int how_to_share=0x7f040022;
        public static final int if_want_to_remove=0x7f040034;
        public static final int later=0x7f040029;
        public static final int list=0x7f040020;
        public static final int loading_note=0x7f04001c;
        public static final int loading_notes=0x7f04001b;
        public static final int milk_cow=0x7f04002f;
        public static final int milk_cow_desc=0x7f040030;
        public static final int no=0x7f040016;
        public static final int no_thanks=0x7f04002a;
        public static final int ok=0x7f040008;
        public static final int preparing_note=0x7f04001d;
        public static final int rate=0x7f040028;
        public static final int rate_descr=0x7f04002b;
        public static final int rate_us=0x7f040027;
        public static final int remove_ads=0x7f040033;
        public static final int rsa_key=0x7f040003;
        public static final int save=0x7f040009;
        public static final int saving_note=0x7f04001e;
        public static final int send_list_to_friends=0x7f04003b;
        public static final int set_title=0x7f040007;
        public static final int settings=0x7f04000c;
        public static final int share=0x7f04000a;
        public static final int share_app=0x7f040010;
        public static final int share_note_body=0x7f040026;
        public static final int share_note_title_part_1=0x7f040025;
        public static final int share_text=0x7f040024;
        public static final int share_title=0x7f040023;
        public static final int shop=0x7f040011;
        public static final int to_remove_marks=0x7f04003a;
        public static final int use=0x7f040039;
        public static final int version=0x7f04003d;
        public static final int www=0x7f04003e;
        public static final int www_exa=0x7f04003f;
        public static final int yes=0x7f040015;
        public static final int yes_please=0x7f040036;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
