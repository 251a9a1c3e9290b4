package mqs.client;

public final class R {
    public static final class anim {
        public static final int accelerate_interpolator=0x7f040000;
        public static final int decelerate_interpolator=0x7f040001;
        public static final int push_left_in=0x7f040002;
        public static final int push_left_out=0x7f040003;
        public static final int push_right_in=0x7f040004;
        public static final int push_right_out=0x7f040005;
        public static final int wallpaper_open_enter=0x7f040006;
        public static final int wallpaper_open_exit=0x7f040007;
    }
    public static final class array {
        public static final int answer_array=0x7f070000;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int icon_attendance=0x7f020000;
        public static final int icon_exit=0x7f020001;
        public static final int icon_launcher=0x7f020002;
        public static final int icon_quiz=0x7f020003;
        public static final int icon_setting=0x7f020004;
    }
    public static final class id {
        public static final int a1=0x7f0a0003;
        public static final int a2=0x7f0a0004;
        public static final int a3=0x7f0a0005;
        public static final int a4=0x7f0a0006;
        public static final int action_settings=0x7f0a001a;
        public static final int anotherQuizparticipateLL=0x7f0a000b;
        public static final int answerBtn_canvas=0x7f0a000e;
        public static final int answer_num10=0x7f0a000f;
        public static final int cancelBtn=0x7f0a0010;
        public static final int check_Btn=0x7f0a0007;
        public static final int chiNumOut=0x7f0a000c;
        public static final int col_seat=0x7f0a0015;
        public static final int enterBtn=0x7f0a0019;
        public static final int exit_Btn=0x7f0a000a;
        public static final int intent=0x7f0a000d;
        public static final int ipT=0x7f0a0016;
        public static final int mainLayout=0x7f0a0000;
        public static final int msgT=0x7f0a0012;
        public static final int page_row_seat=0x7f0a0014;
        public static final int questionLL=0x7f0a0011;
        public static final int quiz1_Btn=0x7f0a0009;
        public static final int seat_num=0x7f0a0018;
        public static final int seat_num_output=0x7f0a0002;
        public static final int sendBtn=0x7f0a0013;
        public static final int setting_Btn=0x7f0a0008;
        public static final int student_num=0x7f0a0017;
        public static final int student_num_output=0x7f0a0001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int quiz1_layout=0x7f030001;
        public static final int quiz2_layout=0x7f030002;
        public static final int seat_layout=0x7f030003;
        public static final int settings=0x7f030004;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int action_settings=0x7f080000;
        public static final int app_name=0x7f080001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        /** Application theme.
         */
        public static final int AppTheme=0x7f050001;
    }
}
