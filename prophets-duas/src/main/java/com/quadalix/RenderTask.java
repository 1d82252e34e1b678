package com.quadalix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Loads chapter DuaCanvas.chapter and lays it out in lines and pages for ReaderPainter. It is shown
 * while it runs and hands the display back to the reader when done.
 *
 * Chapter data: the resource /duas/N.dat for chapter N (1 to 99, the order of DuaCanvas.topics).
 * One paragraph per line, each ended by '\n':
 * - Arabic: byte 1, then glyph codes 160 to 254 as DuaCanvas.shapeChar and drawText draw them
 *   (codes 240 and up are marks over the letter before), words split by spaces;
 * - English: byte 2, a style byte ('h' heading, 'n' note, anything else plain), then the text with
 *   each character stored one below its code and spaces as they are (ReaderPainter adds the one).
 * The chapters shipped are placeholders: the chapter title as one heading paragraph.
 *
 * Lines are counted from 0: paragraphStarts (each paragraph's first line) and pageStarts (each
 * page's first line, the entry after the last page the line count) hold such numbers, while the
 * tables per line (lineEntries, lineTypes, lineParagraphs) hold line z at index z + 1. Paragraphs
 * are counted from the number given to the constructor. lineEntries packs (offset of the line's
 * first byte) << 10 | length: ReaderPainter reads length + 1 bytes, drawing length of them for an
 * English line and all of them for an Arabic line, so an Arabic line stores its byte count less one.
 */
public class RenderTask extends Canvas implements Runnable
{
    private DuaCanvas reader;
    private Display display;
    private int width;
    private int height;
    private int firstParagraph;

    public RenderTask(DuaCanvas reader, Display display, int width, int height, int firstParagraph)
    {
        this.reader = reader;
        this.display = display;
        this.width = width;
        this.height = height;
        this.firstParagraph = firstParagraph;
    }

    protected void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.drawString("Loading...", getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.BASELINE);
    }

    public void run()
    {
        DuaCanvas.textBytes = null;
        InputStream in = getClass().getResourceAsStream("/duas/" + DuaCanvas.chapter + ".dat");
        if (in != null)
        {
            byte[] data = new byte[reader.bufferSize];
            DuaCanvas.textLength = reader.readData(data, in);
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
            DuaCanvas.textBytes = data;
            makeLines(data, DuaCanvas.textLength);
            makePages();
        }
        DuaCanvas.pendingConfirm = true;
        display.setCurrent(reader);
        reader.repaint();
    }

    /**
     * Wraps each paragraph at its last space that fits (or inside a word longer than a line) to
     * the width left of the scroll bar from the x where ReaderPainter draws it: English with the
     * character widths DuaCanvas caches, Arabic at 8 pixels a letter (marks take none).
     */
    private void makeLines(byte[] text, int length)
    {
        int line = 0;
        int paragraph = firstParagraph;
        for (int start = 0; start < length; paragraph++)
        {
            int end = start;
            while (end < length && text[end] != '\n')
            {
                end++;
            }
            boolean arabic = text[start] == 1;
            int lineStart = start + 1;
            short style = 0;
            int limit = width - reader.scrollbarWidth - 3;
            if (!arabic && lineStart < end)
            {
                style = (text[lineStart] == 'h') ? DuaCanvas.headingStyle : (text[lineStart] == 'n') ? DuaCanvas.noteStyle : 0;
                lineStart++;
                limit = width - reader.scrollbarWidth - ((style == DuaCanvas.headingStyle) ? 2 : (style == DuaCanvas.noteStyle) ? reader.titleX + 8 : reader.titleX);
            }
            short[] widths = (style == DuaCanvas.headingStyle) ? DuaCanvas.boldCharWidths : DuaCanvas.charWidths;
            DuaCanvas.paragraphStyles[paragraph] = style;
            DuaCanvas.paragraphStarts[paragraph] = (short) line;

            while (lineStart < end)
            {
                int w = 0;
                int pos = lineStart;
                int space = -1;
                for (; pos < end; pos++)
                {
                    int c = text[pos] & 0xFF;
                    if (arabic)
                    {
                        w += (c >= 240 || c == '#') ? 0 : 8;
                    }
                    else
                    {
                        c = (c == ' ') ? c : c + 1;
                        w += (c < widths.length) ? widths[c] : 0;
                    }
                    if (w > limit && pos > lineStart)
                    {
                        break;
                    }
                    if (text[pos] == ' ')
                    {
                        space = pos;
                    }
                }
                int lineEnd = (pos < end && text[pos] != ' ' && space > lineStart) ? space : pos;

                line++;
                DuaCanvas.lineEntries[line] = (lineStart << 10) | (lineEnd - lineStart - (arabic ? 1 : 0));
                DuaCanvas.lineTypes[line] = arabic ? '\u0001' : '\u0002';
                DuaCanvas.lineParagraphs[line] = (char) paragraph;
                lineStart = (lineEnd < end && text[lineEnd] == ' ') ? lineEnd + 1 : lineEnd;
            }
            start = end + 1;
        }
        DuaCanvas.lineCount = line;
        DuaCanvas.lineTypes[line + 1] = 0;
    }

    /**
     * Fills pages from the top to the footer with the line heights that ReaderPainter uses.
     */
    private void makePages()
    {
        int bottom = height - reader.footerHeight;
        int page = 1;
        int y = reader.textTop;
        DuaCanvas.pageStarts[1] = 0;
        for (int z = 0; z < DuaCanvas.lineCount; z++)
        {
            boolean arabic = DuaCanvas.lineTypes[z + 1] == '\u0001';
            short style = DuaCanvas.paragraphStyles[DuaCanvas.lineParagraphs[z + 1]];
            int h = arabic ? 26 : (style == DuaCanvas.headingStyle || style == DuaCanvas.noteStyle) ? reader.boldLineHeight : reader.lineHeight;
            if (y + h > bottom && z > DuaCanvas.pageStarts[page])
            {
                page++;
                DuaCanvas.pageStarts[page] = (short) z;
                y = reader.textTop;
            }
            y += h;
            if (!arabic && DuaCanvas.lineTypes[z + 2] == '\u0001')
            {
                y += 4;
            }
        }
        DuaCanvas.pageStarts[page + 1] = (short) DuaCanvas.lineCount;
        DuaCanvas.pageCount = page;
    }
}
