package com.alienfactory.javamappy.util;

/**
 * The library's log switch. log() prints only while logging is enabled.
 */
public class Logger
{
	private static boolean	m_bEnabled = true;
	
	public static void setLoggingEnabled(boolean enabled)
	{
		m_bEnabled = enabled;
	}
	
	public static boolean isLoggingEnabled()
	{
		return m_bEnabled;
	}
	
	public static void log(String message)
	{
		if (m_bEnabled)
			System.out.println("JavaMappy: " + message);
	}
}
