/*
 * Fetches the current title and station name of an ICY audio stream on a background thread. It
 * asks for inline metadata, takes the metadata interval from the response headers or else from
 * header lines at the start of the body, skips that many audio bytes, reads one metadata block and
 * extracts StreamTitle. onPostExecute passes the result to the listener unless the task was
 * cancelled or detached.
 */
package com.mivorio.dev86290.app219486;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamTitleFetcher extends AsyncTask implements BackgroundTask {
	private long timeoutMs;
	private String url;
	private TitleListener listener;
	private boolean failed;
	private long startTime;
	private long metaStart;
	
	public StreamTitleFetcher(TitleListener listener, long timeoutMs) {
		this.failed = false;
		this.listener = listener;
		this.timeoutMs = timeoutMs;
	}
	
	private StreamInfo fetchTitle(String... urls) {
		StreamInfo info = new StreamInfo();
		InputStream in = null;
		
		try {
			// Only the first URL is fetched; it is kept for getUrl.
			this.url = urls[0];
			this.startTime = System.currentTimeMillis();
			URL url = new URL(this.url);
			URLConnection conn = url.openConnection();
			// Asks the server to interleave metadata blocks into the audio stream.
			conn.setRequestProperty("Icy-MetaData", "1");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Accept", "*/*");
			conn.connect();
			Map<String, List<String>> headers = conn.getHeaderFields();
			in = new BufferedInputStream(conn.getInputStream());
			int metaDataOffset = -1;
			
			if (headers.containsKey("icy-name")) {
				info.station = headers.get("icy-name").get(0);
			}
			
			if (headers.containsKey("icy-metaint")) {
				metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));
			} else {
				// Without the header, the fetch gives up when matchesAny reports the connection
				// against the combined text, image, video and document type lists.
				int blockedCount = TextContentTypes.types.size() + ImageContentTypes.types.size() + VideoContentTypes.types.size() + DocumentContentTypes.types.size();
				List<String> blocked = new ArrayList<String> (blockedCount);
				blocked.addAll(TextContentTypes.types);
				blocked.addAll(ImageContentTypes.types);
				blocked.addAll(VideoContentTypes.types);
				blocked.addAll(DocumentContentTypes.types);
				
				if (ConnectionUtil.matchesAny(conn, blocked)) {
					this.failed = true;
					return info;
				}
				
				// No metaint header: look for one in the response body headers
				TextBuffer text = new TextBuffer(4096);
				int count = 0;
				long timestamp = System.currentTimeMillis();
				int ch;
				
				while ((ch = in.read()) != -1) {
					text.append((char) ch);
					if (text.endsWith("\r\n\r\n")) {
						break;
					}
					
					if (this.isCancelled()) {
						return info;
					}
					
					// Elapsed time is checked only once every 32,770 bytes; a negative difference,
					// from a clock set back, also counts as a timeout.
					if (count++ > 32768) {
						count = 0;
						long elapsed = System.currentTimeMillis() - timestamp;
						if (elapsed < 0 || elapsed >= this.timeoutMs) {
							// Timed out.
							this.failed = true;
							return info;
						}
					}
				}
				
				String headerBytes = text.toString();
				// Needs the metaint line both preceded and followed by CRLF; group 2 is the value
				// after the colon and spaces.
				Pattern pattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
				Matcher matcher = pattern.matcher(headerBytes);
				if (matcher.find()) {
					metaDataOffset = Integer.parseInt(matcher.group(2));
				}
			}
			
			if (metaDataOffset == -1) {
				this.failed = true;
				return info;
			}
			
			this.metaStart = System.currentTimeMillis();
			StringBuilder metadata = new StringBuilder(4080);
			int count = 0;
			int metadataLength = 4080;

			int ch;
			while ((ch = in.read()) != -1) {
				count++;
				// The byte right after metaDataOffset audio bytes gives the length in 16-byte
				// units: metaint 16000 and length byte 2 make counts 16002 to 16033 the metadata,
				// and the loop stops at 16033.
				if (count == metaDataOffset + 1) {
					metadataLength = ch * 16;
				}

				boolean inData = count > metaDataOffset + 1
						&& count <= (metaDataOffset + 1 + metadataLength);
				// Zero bytes pad the block and are dropped; each byte becomes the char with the
				// same code, as in ISO-8859-1.
				if (inData && ch != 0) {
					metadata.append((char) ch);
				}

				// A length byte of zero ends the loop on that byte with no metadata.
				if (count >= metaDataOffset + 1 + metadataLength
						|| this.isCancelled()) {
					break;
				}
			}

			Map<String, String> metaInfo = parseMetadata(metadata.toString());
			if (metaInfo.containsKey("StreamTitle")) {
				info.title = metaInfo.get("StreamTitle");
				info.title = info.title.trim();
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// After a URL or I/O error, the fields set so far are returned.
		return info;
	}

	/**
	 * "StreamTitle='A - B';StreamUrl='';" yields StreamTitle "A - B" and StreamUrl ""; pieces not
	 * shaped key='value' with a letters-only key are dropped.
	 */
	private static Map<String, String> parseMetadata(String metaString) {
		Map<String, String> metadata = new HashMap();
		String[] metaParts = metaString.split(";");
		Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\\'(.*)\\\'$");

		for (int i = 0; i < metaParts.length; i++) {
			Matcher matcher = pattern.matcher(metaParts[i]);
			if (matcher.find()) {
				metadata.put(matcher.group(1), matcher.group(2));
			}
		}

		return metadata;
	}

	/**
	 * With the listener cleared, onPostExecute delivers nothing.
	 */
	public final void detach() {
		this.listener = null;
	}

	public final String getUrl() {
		return this.url != null ? this.url : "";
	}

	protected final Object doInBackground(Object[] params) {
		return this.fetchTitle((String[]) params);
	}

	/**
	 * A cancelled task reports nothing, and getUrl then returns "".
	 */
	protected final void onCancelled() {
		this.listener = null;
		this.url = "";
		this.metaStart = 0L;
	}

	/**
	 * A null result still reaches the listener as two empty strings.
	 */
	protected final void onPostExecute(Object results) {
		StreamInfo info = (StreamInfo) results;
		if (!this.isCancelled() && this.listener != null) {
			if (info != null) {
				this.listener.onMetadata(info.title, info.station);
			} else {
				this.listener.onMetadata("", "");
			}
		}
	}
}
