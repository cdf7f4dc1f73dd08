// Stands in for the native PDF engine (native library "ebpdf") and hands the work on to Apache
// PDFBox, so the reader runs on a plain JVM.
package com.android.pdf;

import android.graphics.Bitmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Opens PDF documents by handle and renders pages, or regions of zoomed pages, to bitmaps.
 */
public class AndroidPDFInter {
	private static AndroidPDFInter instance;

	private final Map<Long, PDDocument> documents = new HashMap<Long, PDDocument>();
	private long nextHandle = 1;
	private PDDocument document;
	private PDFRenderer renderer;

	public static synchronized AndroidPDFInter getInstance() {
		if (instance == null) {
			instance = new AndroidPDFInter();
		}
		return instance;
	}

	/**
	 * Returns a handle for the document, or 0 when the file cannot be opened as a PDF.
	 */
	public synchronized long OpenDocument(String path) {
		try {
			PDDocument opened = PDDocument.load(new File(path));
			long handle = nextHandle++;
			documents.put(handle, opened);
			return handle;
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * Chooses the document that render and renderRegion draw from.
	 */
	public synchronized void setDocument(long handle) {
		document = documents.get(handle);
		renderer = (document != null ? new PDFRenderer(document) : null);
	}

	public synchronized int GetPageCount(long handle) {
		PDDocument counted = documents.get(handle);
		return (counted != null ? counted.getNumberOfPages() : 0);
	}

	/**
	 * Fits the page inside width x height, or with zoom fills the width; null for a page out of
	 * range.
	 */
	public synchronized Bitmap render(int page, int width, int height, boolean zoom) {
		if (!hasPage(page)) {
			return null;
		}
		float[] size = pageSize(page);
		float scale = width / size[0];
		if (!zoom) {
			scale = Math.min(scale, height / size[1]);
		}
		return draw(page, Math.max(1, Math.round(size[0] * scale)),
				Math.max(1, Math.round(size[1] * scale)), scale, scale, 0, 0);
	}

	/**
	 * Renders the page at width x height and returns the region at left, top of regionWidth x
	 * regionHeight; null for a page out of range.
	 */
	public synchronized Bitmap renderRegion(int page, int left, int top, int width, int height,
			int regionWidth, int regionHeight) {
		if (!hasPage(page) || regionWidth <= 0 || regionHeight <= 0) {
			return null;
		}
		float[] size = pageSize(page);
		return draw(page, regionWidth, regionHeight, width / size[0], height / size[1], left, top);
	}

	public synchronized void close() {
		for (PDDocument opened : documents.values()) {
			try {
				opened.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		documents.clear();
		document = null;
		renderer = null;
	}

	private boolean hasPage(int page) {
		return document != null && page >= 0 && page < document.getNumberOfPages();
	}

	/**
	 * Page width and height in points as shown, with the page rotation applied.
	 */
	private float[] pageSize(int page) {
		PDPage pdPage = document.getPage(page);
		PDRectangle box = pdPage.getCropBox();
		if (pdPage.getRotation() % 180 != 0) {
			return new float[] { box.getHeight(), box.getWidth() };
		}
		return new float[] { box.getWidth(), box.getHeight() };
	}

	/**
	 * Draws the page scaled by scaleX, scaleY and shifted by left, top into a width x height
	 * bitmap.
	 */
	private Bitmap draw(int page, int width, int height, float scaleX, float scaleY, int left,
			int top) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		try {
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, width, height);
			graphics.setBackground(Color.WHITE);
			graphics.translate(-left, -top);
			renderer.renderPageToGraphics(page, graphics, scaleX, scaleY);
		} catch (IOException e) {
			return null;
		} finally {
			graphics.dispose();
		}
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
