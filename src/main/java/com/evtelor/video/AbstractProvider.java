/*
 * Contract for any source that returns a list of videos.
 */
package com.evtelor.video;

import com.evtelor.entity.PagerItem.Video;

import java.util.List;

public interface AbstractProvider
{
    public List<Video> getList();
}
