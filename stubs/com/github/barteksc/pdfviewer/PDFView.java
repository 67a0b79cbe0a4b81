// Stand-in for android-pdf-viewer's PDFView (not served; a renderer): reads the PDF bytes, counts the
// pages and reports load, page and error callbacks; it draws a blank page, not the content.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private int pageCount;
    private int currentPage;
    private OnDrawListener onDrawAll;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(() -> getContext().getAssets().open(assetName));
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(() -> {
            if (stream == null) throw new IOException("no document stream");
            return stream;
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws one blank page and calls the listener once per draw with the whole view's size,
        // whereas the library calls it for each page it draws, with that page's size.
        canvas.drawColor(Color.WHITE);
        if (onDrawAll != null && pageCount > 0) onDrawAll.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    public class Configurator {
        private final Source source;
        private int defaultPage;
        private OnPageChangeListener onPageChange;
        private OnErrorListener onError;
        private OnLoadCompleteListener onLoad;
        private OnDrawListener drawAll;

        Configurator(Source source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onDrawAll(OnDrawListener listener) {
            drawAll = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        // Options of the real renderer that change only how pages are drawn or swiped.
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator spacing(int dp) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        /**
         * The password is dropped here; the library hands it to its PDF engine to open an
         * encrypted document.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object handle) {
            return this;
        }

        /**
         * The library decodes on a background task and calls back later, but this reads and counts
         * the whole stream on the calling thread, so onError, or onLoad and onPageChange, run
         * before load() returns.
         */
        public void load() {
            int pages;
            try (InputStream in = source.open()) {
                pages = countPages(in);
            } catch (IOException e) {
                Log.e("PDFView", "load failed", e);
                if (onError != null) onError.onError(e);
                return;
            }
            pageCount = pages;
            currentPage = Math.max(0, Math.min(defaultPage, pages - 1));
            onDrawAll = drawAll;
            if (onLoad != null) onLoad.loadComplete(pageCount);
            if (onPageChange != null) onPageChange.onPageChanged(currentPage, pageCount);
            invalidate();
        }
    }

    private static int countPages(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) throw new IOException("not a PDF document");
        int pages = 0;
        for (Matcher m = PAGE.matcher(text); m.find(); ) pages++;
        if (pages == 0) throw new IOException("PDF document without pages");
        return pages;
    }
}
