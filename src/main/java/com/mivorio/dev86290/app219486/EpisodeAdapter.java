/*
 * Binds each AudioItem of the current Playlist to a recycled row through a view holder. The
 * CacheStore supplies the status line and the playlist's current index supplies the highlight.
 * Either source can be replaced through its setter, which redraws the list, so callers never need
 * a new adapter.
 */
package com.mivorio.dev86290.app219486;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * The rows of the episode list: title, date and cache status of each track, the current track's
 * row highlighted. Without a playlist the list is empty; without a cache store no status shows.
 */
public class EpisodeAdapter extends BaseAdapter {
	/**
	 * ARGB white with alpha 0x40 out of 0xFF, so the current row is lightened by about a quarter
	 * over what lies beneath it.
	 */
	private static final int CURRENT_ROW_COLOR = 0x40FFFFFF;

	private final Context context;
	private Playlist playlist;
	private CacheStore cacheStore;

	public EpisodeAdapter(Context context, Playlist playlist, CacheStore cacheStore) {
		this.context = context;
		this.playlist = playlist;
		this.cacheStore = cacheStore;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Notifying makes the list ask getCount again and rebind its visible rows, so new tracks
		// and the highlight appear at once.
		notifyDataSetChanged();
	}

	public void setCacheStore(CacheStore cacheStore) {
		this.cacheStore = cacheStore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so once the playlist changes an id names a row slot rather than
		// a track.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.podcast_episode_row, parent, false);
			holder = new ItemViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.episode_title);
			holder.dateView = (TextView) convertView.findViewById(R.id.episode_date);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.episode_status);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// playlist cannot be null here, because without it getCount gives 0 rows and no row is
		// asked for.
		AudioItem item = playlist.getItem(position);
		holder.titleView.setText(item.getTitle());
		holder.dateView.setText(formatDate(item.getPubDate()));
		CacheStatus status = cacheStore != null ? cacheStore.getStatus(item.getUri()) : null;
		// Status text and background are set on every bind because a recycled row still shows the
		// previous track's status and colour.
		holder.subtitleView.setText(status != null && status != CacheStatus.NONE ? status.getLabel(context) : "");
		convertView.setBackgroundColor(playlist.isCurrentIndex(position) ? CURRENT_ROW_COLOR : Color.TRANSPARENT);
		return convertView;
	}

	/**
	 * A parsed date as a short date, any other text as it is.
	 */
	private String formatDate(String pubDate) {
		if (pubDate == null) {
			return "";
		}
		Date date = DateParser.parse(pubDate);
		return date != null ? DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) : pubDate;
	}
}
