package kr.co.belrator.lib.grid;

/**
 * Shared marker object; the streaming code only checks it for null.
 */
public final class Placeholder
{
	
}
