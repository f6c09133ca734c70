/*
 * Wraps a response so that all body bytes pass through one GZIPOutputStream. The stream is created
 * lazily on the first getOutputStream or getWriter call, which also sets Content-Encoding, and the
 * writer is layered on that same stream. The caller must call finish after the request is served,
 * or the client receives gzip data without its trailer.
 */
package com.dc.base.web.gzip;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 以gzip压缩输出响应内容，{@link #finish()}结束压缩流
 */
public class GZIPResponseWrapper extends HttpServletResponseWrapper {

	private GZIPOutputStream gzipStream;

	private ServletOutputStream outputStream;

	private PrintWriter writer;

	public GZIPResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (outputStream == null) {
			// The header is set before any byte is written, while the response can still take
			// headers.
			setHeader("Content-Encoding", "gzip");
			gzipStream = new GZIPOutputStream(getResponse().getOutputStream());
			outputStream = new ServletOutputStream() {
				@Override
				public void write(int b) throws IOException {
					gzipStream.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					gzipStream.write(b, off, len);
				}
			};
		}
		return outputStream;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
		}
		return writer;
	}

	/**
	 * 压缩后的长度未知，忽略原长度
	 */
	@Override
	public void setContentLength(int len) {
	}

	@Override
	public void flushBuffer() throws IOException {
		if (writer != null) {
			// The writer is flushed first because its encoder may still hold characters that have
			// not reached the gzip stream.
			writer.flush();
		}
		if (gzipStream != null) {
			gzipStream.flush();
		}
		super.flushBuffer();
	}

	/**
	 * 写完压缩流
	 */
	public void finish() throws IOException {
		if (writer != null) {
			writer.flush();
		}
		if (gzipStream != null) {
			// Writes the remaining compressed data and the trailer, but leaves the underlying
			// response stream open.
			gzipStream.finish();
		}
	}
}
