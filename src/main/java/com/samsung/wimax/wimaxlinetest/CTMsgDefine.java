/*
 * Shared integer constants for CT messages: a message code, a group ID chosen from the G_ID
 * values, and a message ID whose meaning depends on the group, covering commands, system
 * information, MAC configuration and RF configuration.
 */
package com.samsung.wimax.wimaxlinetest;

interface CTMsgDefine
{

	static final int CT_CODE_CT_READ = 0x0;
	static final int CT_CODE_CT_DATA = 0x1;
	static final int CT_CODE_CT_WRITE = 0x2;
	static final int CT_CODE_CT_ACK = 0x3;
	static final int CT_CODE_CT_CMD = 0x4;
	static final int CT_CODE_CT_CNF = 0x5;
	static final int CT_CODE_CT_RESERVED = 0x6;
	/**
	 * Equals one past the highest code, 0x6, so it gives the count of codes from CT_CODE_CT_READ
	 * up.
	 */
	static final int CT_CODE_NUM_OF_CT_CODE = 0x7;

	// G_ID
	static final int CT_GID_SYS_CFG = 0x0;
	static final int CT_GID_MAC_CFG = 0x1;
	static final int CT_GID_RF_CFG  = 0x2;
	static final int CT_GID_SYS_INFO = 0x3;
	/**
	 * Like the code count, this is one past CT_GID_SYS_INFO and counts the four groups.
	 */
	static final int NUM_OF_CT_G_ID = 0x4;

	static final int CT_CMD_NVRAM_UPDATE = 0x00;
	static final int CT_CMD_LOAD_DEFAULT = 0x01;
	static final int CT_CMD_ODB_LOAD_DEFAULT = 0x09;

	static final int CT_SYS_INFO_MAC_VER = 0x00;
	static final int CT_SYS_INFO_MAC_ADDR = 0x01;
	static final int CT_SYS_INFO_SVP_INFO = 0x02;
	static final int CT_SYS_INFO_CHIP_TYPE = 0x04;
	static final int CT_SYS_INFO_MAC_DATE = 0x05;

	static final int CT_MAC_CONFIG_AUTH_POLICY_SPT = 0x07;
	static final int CT_MAC_CONFIG_IDLE_TIMER = 0x0A;
	static final int CT_MAC_CONFIG_PWRCTRL_ON = 0x0C;
	static final int CT_MAC_CONFIG_TX_POWER = 0x0E;
	static final int CT_MAC_CONFIG_MIMO_SPT = 0x3B;
	static final int CT_MAC_CONFIG_ARQ_SPT = 0x1D;

	static final int CT_MAC_CONFIG_BEST_FA_NUM =0x61;
	/**
	 * The frequency IDs step by three: 0x62, 0x65, 0x68.
	 */
	static final int CT_MAC_CONFIG_BEST_FA_FREQ_0 = 0x62;
	static final int CT_MAC_CONFIG_BEST_FA_FREQ_1 = 0x65;
	static final int CT_MAC_CONFIG_BEST_FA_FREQ_2 = 0x68;	



	static final int CT_RF_CONFIG_DIVERSITY_ON = 0x0000;


}
