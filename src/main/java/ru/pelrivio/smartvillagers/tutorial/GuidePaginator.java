/*
 * Lays plain-text guide sections out into book pages by measuring text with fixed per-character
 * widths. wrap breaks text into lines no wider than PAGE_WIDTH units. It breaks at whitespace and,
 * for words too wide to fit, between code points. paginate wraps each section body and fills pages
 * of at most PAGE_LINES lines: the heading, one blank line, then body lines. Later pages of the
 * same section repeat the heading with a continuation suffix.
 */
package ru.pelrivio.smartvillagers.tutorial;

import java.util.ArrayList;
import java.util.List;

public final class GuidePaginator {
    public static final int PAGE_WIDTH = 114;
    public static final int PAGE_LINES = 14;
    /**
     * Limit on the total page count across all sections; paginate throws instead of truncating
     * once it is passed.
     */
    public static final int MAX_PAGES = 100;

    // Advance widths for printable ASCII, one digit per character starting at space.
    private static final String ASCII =
            "42466662444626266666666666225656766666666466666666666666666464663666665662653666666646666664247";
    private static final int[] CYRILLIC = new int[]{
            6, 6, 6, 6, 7, 6, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6,
            6, 6, 6, 6, 8, 6, 7, 6, 8, 9, 7, 8, 6, 6, 8, 6,
            6, 6, 6, 5, 7, 6, 6, 6, 6, 6, 5, 6, 6, 6, 6, 6,
            6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 7, 7, 6, 6, 8, 6};

    private GuidePaginator() {
    }

    public record Section(String title, String body) {
        public Section {
            if (title == null || title.isBlank() || body == null || body.isBlank()) {
                throw new IllegalArgumentException("A guide section needs a heading and complete instructions");
            }
            // Text containing the section sign U+00A7 is rejected, so only plain characters reach
            // the width tables.
            if (title.indexOf('\u00a7') >= 0 || body.indexOf('\u00a7') >= 0) {
                throw new IllegalArgumentException("Guide layout accepts plain text, not legacy font formatting");
            }
        }
    }

    public record Page(int section, int part, String text, List<String> bodyLines) {
        public Page {
            bodyLines = List.copyOf(bodyLines);
        }
    }

    public static int advance(int codePoint) {
        if (codePoint >= 32 && codePoint < 127) {
            return ASCII.charAt(codePoint - 32) - '0';
        }
        if (codePoint >= 0x410 && codePoint <= 0x44F) {
            return CYRILLIC[codePoint - 0x410];
        }
        return switch (codePoint) {
            case 0x401, 0x451, 0xD7 -> 6;
            case 0x2013 -> 7;
            case 0x2014 -> 9;
            case 0x2116 -> 10;
            case 0x2018, 0x2019 -> 3;
            case 0x2026, 0x2192 -> 8;
            // Any code point not covered above counts as 16, wider than every listed width, so
            // unknown symbols make lines break sooner.
            default -> 16;
        };
    }

    public static int lineWidth(String text) {
        return text.codePoints().map(GuidePaginator::advance).sum();
    }

    public static List<String> wrap(String text) {
        List<String> lines = new ArrayList<>();
        // CRLF and lone CR become LF. Splitting with limit -1 keeps trailing empty strings, so
        // blank source lines survive as "" entries.
        String normalized = text.replace("\r\n", "\n").replace('\r', '\n');
        for (String source : normalized.split("\n", -1)) {
            if (source.isBlank()) {
                lines.add("");
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String word : source.trim().split("\\s+")) {
                // A word joins the current line only if the line, a space and the word still fit
                // together. Otherwise the line is flushed and the word starts a new one.
                if (line.length() > 0 && lineWidth(line + " " + word) <= PAGE_WIDTH) {
                    line.append(' ').append(word);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                // The word is appended one code point at a time, which cuts a word wider than
                // PAGE_WIDTH. For example, a line measuring 110 plus a code point of width 6 gives
                // 116 > 114, so the line is emitted first.
                for (int offset = 0; offset < word.length(); ) {
                    int codePoint = word.codePointAt(offset);
                    offset += Character.charCount(codePoint);
                    if (line.length() > 0 && lineWidth(line.toString()) + advance(codePoint) > PAGE_WIDTH) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    line.appendCodePoint(codePoint);
                }
            }
            if (line.length() > 0) {
                lines.add(line.toString());
            }
        }
        return List.copyOf(lines);
    }

    public static List<Page> paginate(List<Section> sections, String continued) {
        if (continued == null || continued.isBlank()) {
            throw new IllegalArgumentException("Continuation heading is required");
        }
        List<Page> pages = new ArrayList<>();
        for (int index = 0; index < sections.size(); index++) {
            Section section = sections.get(index);
            List<String> body = wrap(section.body());
            int part = 1;
            for (int cursor = 0; cursor < body.size(); ) {
                while (cursor < body.size() && body.get(cursor).isEmpty()) cursor++;
                if (cursor == body.size()) {
                    break;
                }
                String heading = section.title() + (part == 1 ? "" : " (" + continued + ")");
                List<String> headingLines = wrap(heading);
                // One line is reserved for the blank separator, so a one-line heading leaves 14 -
                // 1 - 1 = 12 body lines.
                int capacity = PAGE_LINES - headingLines.size() - 1;
                if (capacity <= 0) {
                    throw new IllegalArgumentException("Guide heading is too tall: " + section.title());
                }
                int end = Math.min(body.size(), cursor + capacity);
                List<String> slice = new ArrayList<>(body.subList(cursor, end));
                // Trailing blanks are trimmed from this page, but the cursor still moves past
                // them, so they are dropped rather than carried over.
                while (!slice.isEmpty() && slice.get(slice.size() - 1).isEmpty()) {
                    slice.remove(slice.size() - 1);
                }
                String text = String.join("\n", headingLines) + "\n\n" + String.join("\n", slice);
                if (text.split("\n", -1).length > PAGE_LINES) {
                    throw new IllegalStateException("Guide page exceeded the visible book area");
                }
                pages.add(new Page(index, part++, text, slice));
                cursor = end;
                // Checked after adding, so the exception fires as soon as a 101st page is
                // produced.
                if (pages.size() > MAX_PAGES) {
                    throw new IllegalArgumentException("Guide exceeds" + MAX_PAGES
                            + " pages; split its content rather than truncate it");
                }
            }
        }
        return List.copyOf(pages);
    }
}
