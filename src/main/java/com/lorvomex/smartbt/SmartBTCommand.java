/*
 * Holds the integer codes for device commands, plus module-enable bit flags and music, light and
 * EQ mode values. Each command code keeps its group in the high byte and the operation in the low
 * byte, so related commands share a prefix, such as 0x03 for playback, 0x04 for volume and EQ, and
 * 0x0A for radio. COMMAND_HI and COMMAND_LO split a code back into those two bytes. All members
 * are static, so callers read the constants directly and never need an instance.
 */
package com.lorvomex.smartbt;

/*
 * Device command codes and module flags
 */
public class SmartBTCommand {
	/* 播放顺序：播放，暂停，停止 */
	public static final int SLAVE_PLAY = 0x0301;
	public static final int SLAVE_PAUSE = 0x0302;
	public static final int SLAVE_STOP = 0x0303;
	
	/* 播放顺序：下一曲，上一曲*/
	public static final int SLAVE_NEXT = 0x0304;
	public static final int SLAVE_PRE = 0x0305;
	
	/* 播放顺序：播放/暂停*/
	public static final int SLAVE_PLAY_PAUSE = 0x0306;
	
	/* 播放顺序：快进，快退，停止快进/快退 */
	public static final int SLAVE_FF = 0x0307;
	public static final int SLAVE_FB = 0x0308;
	public static final int SLAVE_STOP_FF_FB = 0x0309;
	
	/**
	 * Sits in the 0x03 playback group as low byte 0x0A, between the fast-forward codes and the
	 * folder codes.
	 */
	public static final int SLAVE_SEEK_PLAY_TIME = 0x030A;
		
	/* 文件夹控制:下个文件夹，上个文件夹 */
	public static final int SLAVE_NEXT_FOLDER = 0x030B;
	public static final int SLAVE_PRE_FOLDER = 0x030C;
	
	/* 歌曲选择*/
	public static final int SLAVE_SELECT_SONG = 0x030D;
	
	/* 音量控制：增加音量，减小音量，设置音量 */
	public static final int SLAVE_VOLADD = 0x0401;
	public static final int SLAVE_VOLSUB = 0x0402;
	public static final int SLAVE_SET_VOL = 0x0403;
	
	/* 静音控制 : 静音，取消静音 */
	public static final int SLAVE_MUTE = 0x0407;
	public static final int SLAVE_UNMUTE = 0x0408;
	
	public static final int VOLUME_GET = 0x0404;
		
	/* 设置EQ */
	public static final int SLAVE_SET_EQ = 0x0405;
	/* 获取EQ */
	public static final int SLAVE_GET_EQ = 0x0406;
	/* 五段式EQ均衡 */
	public static final int SLAVE_SET_EQ_200HZ  = 0X040D; /* 200Hz EQ Point*/
	/**
	 * The five band codes are listed out of order; sorted by frequency they run 80Hz 0x040C, 200Hz
	 * 0x040D, 500Hz 0x040E, 2KHz 0x040F, 8KHz 0x0410.
	 */
	public static final int SLAVE_SET_EQ_80HZ   = 0X040C; /*  80Hz EQ Point*/
	public static final int SLAVE_SET_EQ_8KHZ   = 0X0410; /* 8KHz EQ Point  */
	public static final int SLAVE_SET_EQ_2KHZ   = 0X040F; /* 2KHz EQ Point*/
	public static final int SLAVE_SET_EQ_500HZ  = 0X040E; /* 500Hz EQ Point*/
	/* 获取EQ点 */
	public static final int SLAVE_GET_EQ_POINT  = 0x0414;
	
	public static final int SLAVE_SET_GUTAR_VOL	= 0X0411;
	
	public static final int SLAVE_SET_LINEIN_GAIN = 0X0409;
		
	/* 收音机设置/搜台 */
	public static final int SLAVE_SET_RADIO_PARAM = 0x0A01;
	/**
	 * Radio codes all share high byte 0x0A, so COMMAND_HI returns 0x0A for each; the low bytes run
	 * from 0x01 to 0x0D, and 0x07 is SLAVE_AUTO_SCAN below.
	 */
	public static final int SLAVE_NEXT_STEP = 0x0A03;
	public static final int SLAVE_PREV_STEP = 0x0A04;
	public static final int SLAVE_SET_RADIO_FREQ = 0x0A02;
	public static final int SLAVE_NEXT_STATION = 0x0A05;
	public static final int SLAVE_PREV_STATION = 0x0A06;
	public static final int SLAVE_NEXT_SEEK = 0x0A08;
	public static final int SLAVE_PREV_SEEK = 0x0A09;
	public static final int SLAVE_SAVE_STATION = 0x0A0A;
	public static final int SLAVE_SET_MONO_MODE = 0x0A0B;
	public static final int SLAVE_GET_CUR_STATUS = 0x0A0C;
	public static final int SLAVE_GET_STORED_STATION = 0x0A0D;
	
	/* 自动搜台 */
	public static final int SLAVE_AUTO_SCAN = 0x0A07;
		
	/*设备连接状态查询*/
	public static final int SLAVE_GET_DEVICE_LINK = 0x0104;
	/*播放模式选择/查询*/
	public static final int SLAVE_SELECT_MODE = 0x0102;
	/*播放模式切换到_pending*/
	public static final int SLAVE_SELECT_MODE_PENDING = 0x0105;
	/*播放模式循环切换 */
	public static final int SLAVE_NEXT_MODE = 0x0101;
	
	/* 文件夹、文件信息 */
	public static final int SLAVE_GET_VALID_FOLDER_SUM = 0X0201;
	public static final int SLAVE_GET_FOLDER_INFO = 0X0203;
	public static final int SLAVE_GET_FILE_INFO = 0X0204;
	public static final int SLAVE_GET_FILE_SUM = 0X0202;
	public static final int SLAVE_GET_MODE = 0X0103;
	
	/*获取歌曲信息*/
	public static final int SLAVE_GET_PLAY_STATUS = 0x0320;
	/**
	 * Song tag queries use low bytes 0x30 to 0x34 in the 0x03 group, apart from the status and
	 * song info queries at 0x20 and 0x21.
	 */
	public static final int SLAVE_GET_SONG_INFO	= 0x0321;
	public static final int SLAVE_GET_TITLE = 0x0330;
	public static final int SLAVE_GET_ARTIST = 0x0331;
	public static final int SLAVE_GET_ALBUM = 0x0332;
	public static final int SLAVE_GET_COMMENT = 0x0333;
	public static final int SLAVE_GET_YEAR = 0x0334;
	/* 获取、设置播放顺序/模式 */
	public static final int SLAVE_GET_REPEAT_MODE = 0x0323;
	public static final int SLAVE_SET_REPEAT_MODE = 0x0322;
	
	/* 闹钟 */
	public  static final int SLAVE_SET_ALARM_TIME = SmartBTCommand.SLAVE_SET_TIME + 2;
	/**
	 * Alarm codes are offsets from SLAVE_SET_TIME and SLAVE_GET_TIME, which are declared further
	 * down. The earlier lines write them as SmartBTCommand.SLAVE_SET_TIME because Java rejects a
	 * simple-name forward reference in a static initializer. Since both are constant variables,
	 * the sums fold at compile time to real values, for example 0x0501 + 2 = 0x0503 for
	 * SLAVE_SET_ALARM_TIME.
	 */
	public  static final int SLAVE_SET_ALARM1_TIME = SLAVE_SET_ALARM_TIME;
	/**
	 * Set-alarm codes step by 4: alarms 1, 2 and 3 use 0x0503, 0x0507 and 0x050B.
	 */
	public  static final int SLAVE_SET_ALARM2_TIME = SmartBTCommand.SLAVE_SET_TIME + 6;
	public  static final int SLAVE_SET_ALARM3_TIME = SmartBTCommand.SLAVE_SET_TIME + 10;
	/**
	 * Get-alarm codes start from SLAVE_GET_TIME and also step by 4: 0x0504, 0x0508 and 0x050C.
	 */
	public  static final int SLAVE_GET_ALARM_TIME = SmartBTCommand.SLAVE_GET_TIME + 2;
	public  static final int SLAVE_GET_ALARM1_TIME = SLAVE_GET_ALARM_TIME;
	public  static final int SLAVE_GET_ALARM2_TIME = SmartBTCommand.SLAVE_GET_TIME + 6;
	public  static final int SLAVE_GET_ALARM3_TIME = SmartBTCommand.SLAVE_GET_TIME + 10;
	/**
	 * Enable codes for alarms 1 to 3 work out to 0x0505, 0x0509 and 0x050D.
	 */
	public  static final int SLAVE_ENABLE_ALARM = SmartBTCommand.SLAVE_SET_TIME + 4;
	public  static final int SLAVE_ENABLE_ALARM1 = SLAVE_ENABLE_ALARM;
	public  static final int SLAVE_ENABLE_ALARM2 = SmartBTCommand.SLAVE_SET_TIME + 8;
	public  static final int SLAVE_ENABLE_ALARM3 = SmartBTCommand.SLAVE_SET_TIME + 12;
	/**
	 * Disable codes for alarms 1 to 3 work out to 0x0506, 0x050A and 0x050E.
	 */
	public  static final int SLAVE_DISABLE_ALARM = SmartBTCommand.SLAVE_SET_TIME + 5;
	public  static final int SLAVE_DISABLE_ALARM1 = SLAVE_DISABLE_ALARM;
	public  static final int SLAVE_DISABLE_ALARM2 = SmartBTCommand.SLAVE_SET_TIME + 9;
	public  static final int SLAVE_DISABLE_ALARM3 = SmartBTCommand.SLAVE_SET_TIME + 13;
	/**
	 * Built from SLAVE_DISABLE_ALARM, which is declared above, so the simple name is allowed here:
	 * 0x0506 + 1 = 0x0507.
	 */
	public  static final int SLAVE_GET_ALARM_STATUS = SLAVE_DISABLE_ALARM+1;
	public  static final int SLAVE_GET_ALARM_FLAG = SmartBTCommand.SLAVE_SET_TIME + 7;
	/* 时间设置/查询 */

	public static final int SLAVE_SET_TIME = 0x0501;
	public static final int SLAVE_GET_TIME = 0x0502;
	public static final int SLAVE_SOLAR_TO_LUNAR = 0x0511;
	public static final int SLAVE_GET_HEAVENLY_STEM = 0x0512;
	public static final int SLAVE_GET_EARTHLY_BRANCH = 0x0513;
	public static final int SLAVE_GET_MONTH_DAYS = 0x0510;	
	public static final int SLAVE_ENABLE_FOLDER = 0X0324;
	public static final int SLAVE_DISABLE_FOLDER = 0X0325;
	/**
	 * LED and music schedule codes are offsets from SLAVE_SET_TIME: LED on/off/enable/disable give
	 * 0x0514 to 0x0517, and music on/off give 0x0518 and 0x0519. Music enable/disable jump to
	 * 0x0520 and 0x0521.
	 */
	public static final int SLAVE_SET_LED_ON_TIME = SLAVE_SET_TIME + 0x13;
	public static final int SLAVE_SET_LED_OFF_TIME = SLAVE_SET_TIME + 0x14;
	public static final int SLAVE_ENABLE_LED_TIME =  SLAVE_SET_TIME + 0x15;
	public static final int SLAVE_DISABLE_LED_TIME = SLAVE_SET_TIME + 0x16;
	public static final int SLAVE_SET_MUISIC_ON_TIME = SLAVE_SET_TIME + 0x17;
	public static final int SLAVE_SET_MUISIC_OFF_TIME = SLAVE_SET_TIME + 0x18;
	public static final int SLAVE_ENABLE_MUISIC_TIME = SLAVE_SET_TIME + 0x1f;
	public static final int SLAVE_DISABLE_MUISIC_TIME = SLAVE_SET_TIME + 0x20;
	/**
	 * These read codes add to SLAVE_GET_TIME instead: LED time is 0x0502 + 0x21 = 0x0523 and music
	 * time is 0x0502 + 0x20 = 0x0522.
	 */
	public static final int SLAVE_GET_LED_TIME = SLAVE_GET_TIME + 0x21;
	public static final int SLAVE_GET_MUISIC_TIME = SLAVE_GET_TIME + 0x20;
	public static final int SLAVE_ENABLE_MIC = 0x040A;
	public static final int SLAVE_DISABLE_MIC = 0x040B;
	
	//adc command
	public static final int SLAVE_ENABLE_ADC_CHANNEL = 0x0701;
	public static final int SLAVE_DISABLE_ADC_CHANNEL = 0x0702;
	public static final int SLAVE_GET_ADC_CHANNEL_VALUE = 0x0703;
	/**
	 * Follows the ADC channel read: 0x0703 + 1 = 0x0704.
	 */
	public static final int SLAVE_GET_VIN_VOLTAGE = SLAVE_GET_ADC_CHANNEL_VALUE + 1;

	public static final int SLAVE_ENABLE_PWM_CHANNEL = 0x0802;
	public static final int SLAVE_DISABLE_PWM_CHANNEL = 0x0803;
	public static final int SLAVE_PWM_CONFIG_CHANNEL = 0x0801;
	/** GPIO寄存器 */	
	public static final int SLAVE_GET_GPIO_REG = 0X0602;
	public static final int SLAVE_SET_GPIO_REG = 0X0601;
	public static final int SLAVE_SET_GPIO_REG_BIT = 0X0603;
	public static final int SLAVE_CLR_GPIO_REG_BIT = 0X0604;
	// LED控制
	public static final int SLAVE_GET_LED_STATUS = 0X0815;
	public static final int SLAVE_LED_FADE = 0X0806;
	public static final int SLAVE_LED_COOL_WARM_TEMPERATURE = 0X0807;
	public static final int SLAVE_LED_COLOR_TEMPERATURE = 0X0808;
	public static final int SLAVE_LED_COLOR_TEMPERATURE_MODE = 0X0809;
	public static final int SLAVE_LED_NUNBER_SET = 0X080A;
	
	public static final int SLAVE_GET_MULIT_LED_STATUS = 0X0816;
	//深度睡眠
	public static final int SLAVE_GOTO_DEEP_SLEEP = 0x0902;
	public static final int SLAVE_SET_WAKEUP_MODE = 0x0901;
	
	//获取版本 
	public static final int SLAVE_GET_VERSION = 0x0b01;
	//获取上线蓝牙设备
	public static final int SLAVE_GET_ONLINE_DECIVE = 0x0b0a;
	//设置蓝牙名称
	public static final int SLAVE_SET_BT_NAME = 0x0b03;
	// SPI驱动LEDS 
	public static final int SLAVE_SET_SPI_LEDS_MODE = 0x0E20;
	public static final int SLAVE_SET_SPI_LEDS_BRIGHTNESS = 0x0E21;
	public static final int SLAVE_SET_SPI_LEDS_REFLASHSPEED = 0x0E22;
	public static final int SLAVE_SPI_LEDS_MODE_AUTOSWITCH = 0x0E24;
	public static final int SLAVE_SPI_LEDS_SPECIFY_MODE_AUTOSWITCH = 0x0E25;
	public static final int SLAVE_SPI_LEDS_SPECIFY_MODE_AUTOSWITCH_OFF = 0x0E30;
	public static final int SLAVE_SPI_LEDS_SPEED_RHYTHM = 0x0E26;
	
	public static final int SLAVE_SPI_LEDS_NUMBERS_RHYTHM = 0x0E27;
	
	public static final int SLAVE_SPI_LEDS_FREQUENCY_RHYTHM = 0x0E28;
	
	public static final int SLAVE_SPI_LEDS_REVERSE_ONOFF = 0x0E29;
	
	public static final int SLAVE_GET_SPI_LEDS_STATUS = 0X0E23;
	
	//命令高低字节 Interception
	public static int  COMMAND_HI(int command){
		// Shifts the group byte down and masks it, so only bits 8 to 15 survive. For 0x0A05 this
		// gives 0x0A; any bits above 0xFFFF, including the sign of a negative int, are dropped.
		return ((command >> 8) & 0xff);
	}
	
	public static int  COMMAND_LO(int command){
		// Keeps the low 8 bits, giving 0x05 for 0x0A05; together with COMMAND_HI it recovers both
		// bytes of any code up to 0xFFFF.
		return command & 0xff;
	}
	
	// module enable control
	public static final int LINE_EN_BIT		= 0x00000001;
	/**
	 * Each module flag, including LINE_EN_BIT above, is one distinct bit, so a set of modules is
	 * combined with | and tested with &. For example, LINE_EN_BIT | SD_EN_BIT is 0x09, and 0x09 &
	 * FM_EN_BIT is 0. The bits are not declared in value order, since MP5 0x0400 and AI 0x1000
	 * come after SPILED 0x2000.
	 */
	public static final int FM_EN_BIT 		= 0x00000002;
	public static final int USB_EN_BIT		= 0x00000004;
	public static final int SD_EN_BIT 		= 0x00000008;
	public static final int TIMER_EN_BIT	= 0x00000010;
	public static final int LIGHT_EN_BIT	= 0x00000020;
	public static final int LIGHT_WHITE_EN_BIT = 0x00000040;
	public static final int LIGHT_WARM_EN_BIT = 0x00000080;
	public static final int MIC_EN_BIT 		= 0x00000100;
	public static final int OP_CA_EN_BIT	= 0x00000200;
	public static final int BAXI_FM_EN_BIT   = 0x00000800;
	public static final int SPILED_EN_BIT		= 0x00002000;
	public static final int MP5_EN_BIT 		= 0x00000400;
	public static final int AI_EN_BIT 		    = 0x00001000;
	public static final int RGB_BELT_EN_BIT     = 0x00004000;
	
	/**
	 * Music Mode
	 */
	public static final int MUSIC_PLAY		= 0x0301;
	public static final int MUSIC_PAUSE		= 0x0302;
	public static final int MUSIC_NEXT		= 0x0304;
	public static final int MUSIC_PREV 		= 0x0305;
	/**
	 * MUSIC_PLAY to MUSIC_PREV carry the same numbers as SLAVE_PLAY, SLAVE_PAUSE, SLAVE_NEXT and
	 * SLAVE_PRE. The source values are derived from MUSIC_PLAY: BT is 0x0301 + 5 = 0x0306 and TF
	 * is 0x0301 + 6 = 0x0307.
	 */
	public static final int MUSIC_BT 			= MUSIC_PLAY + 5;
	public static final int MUSIC_TF 			= MUSIC_PLAY + 6;
	
	/**
	 * Light Mode 
	 */
	public static final int LED_ILLUMIN 	= 0x0801;
	/**
	 * Light modes run from 0x0801 to 0x0805 and so share high byte 0x08 with the PWM and LED
	 * command codes.
	 */
	public static final int LED_RGB			= 0x0802;
	public static final int LED_RANDOM 		= 0x0803;
	public static final int LED_RHYTHM 		= 0x0804;
	public static final int LED_ONOFF 		= 0x0805;
	
	// Music EQ	
	/* EQ共享变量 */
	public static final int EQ_STYLE_FLAT 	= 0x00;
	/**
	 * The style values are not single bits in order: NATURE is 0x0A, and no value lies between
	 * 0x08 and 0x0A.
	 */
	public static final int EQ_STYLE_CLASSICAL		= 0x01;
	public static final int EQ_STYLE_POP			= 0x02;
	public static final int EQ_STYLE_JAZZ			= 0x04;
	public static final int EQ_STYLE_ROCK			= 0x08;
	public static final int EQ_STYLE_NATURE			= 0x0A;
	
	/**
	 * These values reuse numbers from the list above; for example, 0x04 is both JAZZ and
	 * BASS_REDUCER. A value is therefore only meaningful alongside the list it was picked from.
	 */
	public static final int EQ_STYLE_BASS_BOOSTER 		= 0x03;
	public static final int EQ_STYLE_BASS_REDUCER 		= 0x04;
	public static final int EQ_STYLE_TREBLE_BOOSTER 	= 0x05;
	public static final int EQ_STYLE_TREBLE_REDUCER 	= 0x06;
	
	/**
	 * These reuse 0x01 and 0x03, the same numbers as CLASSICAL and BASS_BOOSTER.
	 */
	public static final int EQ_STYLE_VOCAL_BOOSTER = 0x01;
	public static final int EQ_STYLE_BASS = 0x03;
	
}
