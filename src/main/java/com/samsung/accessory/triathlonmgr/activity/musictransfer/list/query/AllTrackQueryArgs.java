/*
 * Uses the base track query unchanged: music rows with a non-empty title, sorted by title.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query;

public class AllTrackQueryArgs extends TrackQueryArgs{
	public AllTrackQueryArgs() {
		super();
	}

}
