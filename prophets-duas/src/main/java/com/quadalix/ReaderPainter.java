package com.quadalix;

import javax.microedition.lcdui.Graphics;

public class ReaderPainter
{
    private DuaCanvas canvas;

    public ReaderPainter(DuaCanvas canvas)
    {
        this.canvas = canvas;
    }


    public final void render(Graphics g)
    {
        try
        {
            int y = canvas.textTop;
            boolean ellipsis = false;
            try
            {
                if (DuaCanvas.textBytes == null)
                {
                    // text missing: reset the state and warn
                    DuaCanvas.pendingConfirm = false;
                    DuaCanvas.chapterLoaded = false;
                    DuaCanvas.listMode = true;
                    DuaCanvas.chapter = 0;

                    canvas.showAlert("Chapter not found! Installation seems to be corrupt",
                            "Installation corrupt!", 1);

                    canvas.repaint();


                    return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (canvas.bookmarkPending)
            {
                canvas.syncPageToParagraph(canvas.bookmarkParagraph);
                canvas.bookmarkPending = false;
            }


            boolean[] joinsNext = new boolean[1];
            char[] line = new char[300];
            int length;
            int i = 0;
            byte glyph;
            int charCount = 0;
            int glyphCount = 0;
            long entry = 0;
            int start = DuaCanvas.pageStarts[DuaCanvas.pageIndex];
            start = (DuaCanvas.pageIndex == 1) ? 0 : start;

            if (start >= DuaCanvas.lineCount)
            {
                return;
            }

            int stop = DuaCanvas.pageStarts[DuaCanvas.pageIndex + 1];
            g.setColor(0x000000);


            for (int z = start; z < stop; z++)
            {
                try
                {
                    joinsNext[0] = false;
                    length = 0;


                    // packed line entry: offset (plus one) in the high bits, length in the low 10 bits
                    entry = DuaCanvas.lineEntries[z + 1];
                    int first = ((int) (entry >> 10)) - 1;
                    int last = (int) (entry & 0x3FF) + first + 1;
                    if (first < 0)
                    {
                        continue;
                    }

                    length = last - first;
                    glyphCount = 0;
                    charCount = 0;


                    // line types: 1 is drawn shaped (Arabic), 2 as plain text (English)
                    for (i = first; i++ < last; )
                    {
                        if (i > DuaCanvas.textLength - 1)
                        {
                            ellipsis = true;
                            length = i - first;

                            break;
                        }
                        if (DuaCanvas.lineTypes[z + 1] == '\u0001')
                        {
                            if (((glyph = (byte) canvas.shapeChar(i, joinsNext)) != 0) && (DuaCanvas.textBytes[i] & 0xFF) != 0 && (DuaCanvas.textBytes[i] & 0xFF) != '#')
                            {
                                canvas.lineBuffer[glyphCount++] = glyph;
                            }
                        }
                        else if ((DuaCanvas.textBytes[i] != '\n') && (DuaCanvas.textBytes[i] != 0))
                        {
                            line[charCount] = (DuaCanvas.textBytes[i] == ' ') ? (char) DuaCanvas.textBytes[i] :
                                    (char) (DuaCanvas.textBytes[i] + 1);
                        }
                        charCount++;
                    }


                    g.setFont(canvas.bodyFont);


                    if (glyphCount != 0 && DuaCanvas.lineTypes[z + 1] == '\u0001')
                    {
                        canvas.drawText(g, canvas.lineBuffer, glyphCount - 1, y + 4, false, canvas.screenWidth - canvas.scrollbarWidth - 3);
                        y += 26;
                    }


                    if (DuaCanvas.lineTypes[z + 1] == '\u0002')
                    {
                        char paragraph = DuaCanvas.lineParagraphs[z + 1];
                        if (DuaCanvas.paragraphStyles[paragraph] == DuaCanvas.headingStyle)
                        {
                            g.setColor(0xCC6600);
                            g.setFont(canvas.boldFont);
                            g.drawChars(line, 0, length - 1, 2, y, 0);
                            y += canvas.boldLineHeight;
                            g.setColor(0);
                        }
                        else if (DuaCanvas.paragraphStyles[paragraph] == DuaCanvas.noteStyle)
                        {
                            g.setColor(0x000080);
                            g.setFont(canvas.bodyFont);
                            g.drawChars(line, 0, length - 1, canvas.titleX + 8, y, 0);
                            g.setColor(0);
                            y += canvas.boldLineHeight;
                        }
                        else
                        {
                            g.setFont(canvas.bodyFont);
                            g.setColor(0);
                            g.drawChars(line, 0, length - 1, canvas.titleX, y, 0);
                            y += canvas.lineHeight;
                        }
                        if (DuaCanvas.lineTypes.length > z + 2 && DuaCanvas.lineTypes[z + 2] == '\u0001')
                        {
                            // extra gap before a following Arabic line
                            y += 4;
                        }
                    }


                    if (z >= DuaCanvas.lineCount - 1 || ellipsis)
                    {
                        return;
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
