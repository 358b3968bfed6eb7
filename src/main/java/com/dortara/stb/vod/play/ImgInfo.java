/*
 * Holds one episode id string behind a plain getter and setter.
 */
package com.dortara.stb.vod.play;

public class ImgInfo {
	private String	episodeId;

	public String getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}

}
