/*
 * Callback interface that hands over two lists together once both are ready.
 */
package com.CYNEREN.SABAH;

import java.util.List;

public interface ListsCallback { void onListsReady(List first, List second); }
