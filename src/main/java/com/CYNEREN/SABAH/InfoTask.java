package com.CYNEREN.SABAH;

/**
 * A running track-info task (MetadataTask, StreamInfoTask, MetadataFetchTask) as the screens hold
 * it, so that leaving the screen can cancel it.
 */
interface InfoTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
