package com.ralbelio.gameplus.upgrade;

/**
 * Common base of the update SDK's entry classes. It holds nothing; each subclass keeps its own
 * logger.
 */
public class UtilityBase {
}
