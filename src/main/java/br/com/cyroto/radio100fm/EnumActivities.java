package br.com.cyroto.radio100fm;

/**
 * Adding or reordering constants changes their ordinal() values.
 */
public enum EnumActivities{
	FB, TWT, SITE, ABOUT, SHARE, INFO, SMS, RADIO, DUMMY
}
