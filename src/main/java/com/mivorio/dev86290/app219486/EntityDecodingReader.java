/*
 * Filters a character stream through EntityState: each input char advances the state, chars read
 * while no buffering state is active pass straight through, and buffered text gathers in
 * outputBuffer and is handed out one char per call. The bulk read goes through the single-char
 * read, so both share one state.
 */
package com.mivorio.dev86290.app219486;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public final class EntityDecodingReader extends FilterReader {
	private EntityState state = EntityState.NORMAL;
	private TextBuffer outputBuffer;
	private TextBuffer entityBuffer;

	public EntityDecodingReader(Reader in) {
		super(in);
		entityBuffer = new TextBuffer(32);
		outputBuffer = new TextBuffer(32);
	}

	public final int read() throws IOException {
		while (true) {

			// With one char left and that char '&', it stays in the buffer and the state becomes
			// IN_AMP, so the next input char is read in that state instead of the '&' being
			// returned.
			if (this.state == EntityState.FLUSHING_WITHIN_AMP) {
				if (this.outputBuffer.size == 1) {
					if (this.outputBuffer.peek() == '&') {
						this.state = EntityState.IN_AMP;
					} else {
						return this.outputBuffer.poll();
					}
				} else if (this.outputBuffer.size > 0) {
					return this.outputBuffer.poll();
				} else {
					this.state = EntityState.NORMAL;
				}
			} else if (this.state == EntityState.FLUSHING) {
				if (this.outputBuffer.size > 0) {
					return this.outputBuffer.poll();
				}
				this.state = EntityState.NORMAL;
			}

			int ch = in.read();
			if (ch != -1) {
				this.state = this.state.next((char) ch,
						this.entityBuffer, this.outputBuffer);
			} else {
				// EOF
				if (this.state.isInEntity()) {
					EntityState.flushEntity(this.outputBuffer);
				}

				if (this.outputBuffer.size > 0) {
					this.state = EntityState.FLUSHING;
				} else {
					this.state = EntityState.NORMAL;
				}
			}

			// At end of input with nothing buffered the state is NORMAL, so ch, which is -1, is
			// returned here.
			if (this.state != EntityState.FLUSHING
					&& this.state != EntityState.FLUSHING_WITHIN_AMP
					&& !this.state.isBuffering()) {
				return ch;
			}

		}
	}

	public final int read(char[] cbuf, int off, int len) throws IOException {
		int count = off;
		int max = off + len;
		while (count < max) {
			int val = read();
			if (val == -1) {
				break;
			}
			cbuf[count] = (char) val;
			count++;
		}

		// Copies until len chars or end of input, and gives -1 only when nothing was copied of a
		// length above zero.
		return count - off > 0 || len == 0 ? count - off : -1;
	}
}
