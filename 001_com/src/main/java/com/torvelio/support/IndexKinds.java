/*
 * Names the template lists a scan targets as one-element arrays, compared by identity rather than
 * by content. TOKEN_INDEXES and FIFO_SCAN are the very same arrays as READ and WRITE. MATCH_SCAN
 * is its own array, so it is told apart from READ even though both hold 0.
 */
package com.torvelio.support;

/**
 * Kinds of template lists a scan addresses. The arrays are compared by identity, so callers pass
 * these constants themselves.
 */
public final class IndexKinds
{
	/** notify templates (with token matching) */
	public static final int[] READ = {0};
	/** read/take templates waiting for entries */
	public static final int[] WRITE = {1};
	/** templates of a transaction */
	public static final int[] TEMPLATES = {2};
	/** the alternate (secondary) list of a type */
	public static final int[] ALTERNATE_KINDS = {3};

	/** notify scan: the READ lists, with the notify filter context */
	public static final int[] TOKEN_INDEXES = READ;
	/** match scan of a written or updated entry: the READ lists, then the WRITE lists (SpaceEngine.scanTemplates) */
	public static final int[] MATCH_SCAN = {0};
	/** FIFO scan of a written or updated entry */
	public static final int[] FIFO_SCAN = WRITE;

	private IndexKinds()
	{
	}
}
