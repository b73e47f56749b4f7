/*
 * Finds LaTeX math in text, strips markdown and markup for speech, normalizes title markers and
 * cuts text into plain and math segments. Detection and splitting share mathPattern, so a
 * delimiter it lacks stays inside plain text for both. splitSegments steps through matches with
 * FileTree in generator mode and strips delimiters itself, while extractMathBody does it through
 * ordered delimiter checks.
 */
package app.latex;

import java.util.ArrayList;

import app.filewalk.FileTree;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import org.jetbrains.annotations.NotNull;
import sequences.GeneratorIterator;
import strings.StringAffixes;
import strings.StringUtils;

public abstract class SegmentSplitter {

    /**
     * Order matters: environments and $$...$$ come before single $, so display math is not read as
     * inline pieces. [\s\S] lets block forms span lines, while the \(...\) and $...$ forms use '.'
     * and stay on one line.
     */
    public static final Regex mathPattern = new Regex("(\\\\begin\\{.*?\\}[\\s\\S]*?\\\\end\\{.*?\\}|\\$\\$[\\s\\S]*?\\$\\$|\\\\\\[[\\s\\S]*?\\\\\\]|\\\\\\(.*?\\\\\\)|\\$.*?\\$)");
    /**
     * Case-insensitive; the \s* on each side trims whitespace around the captured title.
     */
    public static final Regex titlePattern = new Regex("(?i)\\*\\*title\\*\\*\\s*(.+?)\\s*\\*\\*title\\*\\*");
    public static final Regex titleMarkerPattern = new Regex("(?i)\\*\\*title\\*\\*");
    /**
     * Like mathPattern, but also matches bold runs, backslash commands with an optional [..]
     * argument and one or two {..} arguments, and newlines.
     */
    public static final Regex segmentPattern = new Regex("(\\*\\*.*?\\*\\*|\\\\begin\\{.*?\\}[\\s\\S]*?\\\\end\\{.*?\\}|\\$\\$[\\s\\S]*?\\$\\$|\\\\\\[[\\s\\S]*?\\\\\\]|\\\\\\(.*?\\\\\\)|\\$.*?\\$|\\\\[a-zA-Z]+\\s*(?:\\[[^\\]]*\\]\\s*)?\\{[^}]*\\}\\s*(?:\\{[^}]*\\})?|\\n)");

    /** True when the text holds math in any of the delimiters that mathPattern knows. */
    public static boolean containsLatex(@NotNull String text) {
        return mathPattern.containsMatchIn(text);
    }

    /** The text that read-aloud speaks: markdown, tags and LaTeX markup removed. */
    public static @NotNull String toSpeechText(@NotNull String text) {
        return stripMarkdown(text);
    }

    /** Removes markdown, bracket tags and LaTeX markup; falls back to the trimmed input when nothing is left. */
    public static @NotNull String stripMarkdown(@NotNull String text) {
        // Markers go from three down to one, so *** and ** runs are consumed whole. The
        // lookarounds then let a single * or _ match only when it is not next to another.
        String result = new Regex("\\*\\*\\*(.+?)\\*\\*\\*", RegexOption.DOT_MATCHES_ALL).replace(text, "$1");
        result = new Regex("\\*\\*(.+?)\\*\\*", RegexOption.DOT_MATCHES_ALL).replace(result, "$1");
        result = new Regex("(?<!\\*)\\*(?!\\*)(.+?)(?<!\\*)\\*(?!\\*)", RegexOption.DOT_MATCHES_ALL).replace(result, "$1");
        result = new Regex("___(.+?)___", RegexOption.DOT_MATCHES_ALL).replace(result, "$1");
        result = new Regex("__(.+?)__", RegexOption.DOT_MATCHES_ALL).replace(result, "$1");
        result = new Regex("(?<!_)_(?!_)(.+?)(?<!_)_(?!_)", RegexOption.DOT_MATCHES_ALL).replace(result, "$1");
        result = new Regex("~~(.+?)~~", RegexOption.DOT_MATCHES_ALL).replace(result, "$1");
        // Fenced code goes before inline code; otherwise the inline rule would pair the backticks
        // of a fence.
        result = new Regex("```[\\s\\S]*?```").replace(result, " ");
        result = new Regex("`[^`]*`").replace(result, " ");
        result = new Regex("\\[([^\\]]+)]\\([^)]+\\)").replace(result, "$1");
        // With (?m), these rules act at each line start: they drop headings, quotes and list
        // markers, and turn rules of three or more characters into a space.
        result = new Regex("(?m)^#+\\s*").replace(result, "");
        result = new Regex("(?m)^>\\s*").replace(result, "");
        result = new Regex("(?m)^[\\t ]*[*\\-+]\\s+").replace(result, "");
        result = new Regex("(?m)^[\\t ]*\\d+\\.\\s+").replace(result, "");
        result = new Regex("(?m)^[-*_]{3,}\\s*$").replace(result, " ");
        result = new Regex("\\[/?(?:DOCUMENT|TABLE|IMAGE|PRESENTATION|SEARCH)]", RegexOption.IGNORE_CASE).replace(result, " ");
        result = new Regex("\\[SEARCH][\\s\\S]*?\\[/SEARCH]", RegexOption.IGNORE_CASE).replace(result, " ");
        // $$ is unwrapped before single $ for the same reason as in mathPattern; the math text
        // itself stays.
        result = new Regex("\\$\\$([\\s\\S]*?)\\$\\$").replace(result, "$1");
        result = new Regex("\\$([^$]+)\\$").replace(result, "$1");
        result = new Regex("\\\\\\((.*?)\\\\\\)").replace(result, "$1");
        result = new Regex("\\\\\\[(.*?)\\\\\\]").replace(result, "$1");
        result = new Regex("\\\\begin[{][^}]+[}]").replace(result, " ");
        result = new Regex("\\\\end[{][^}]+[}]").replace(result, " ");
        // Commands and then braces become spaces, leaving the bare arguments; for example,
        // \frac{a}{b} ends as "a b" after collapsing.
        result = new Regex("\\\\[a-zA-Z]+\\*?").replace(result, " ");
        result = new Regex("[{}]").replace(result, " ");
        // Deletes non-ASCII characters in the 'other symbol' or unassigned Unicode categories,
        // such as emoji.
        result = new Regex("[\\p{So}\\p{Cn}&&[^\\p{ASCII}]]").replace(result, "");
        String collapsed = StringUtils.trim(new Regex("\\s+").replace(result, " ")).toString();
        // Example: "$$ $$" collapses to an empty string, so the trimmed original "$$ $$" is
        // returned instead.
        if (!StringUtils.isBlank(collapsed)) {
            return collapsed;
        }
        return StringUtils.trim(text).toString();
    }

    /** True for a display-math block: {@code $$...$$}, {@code \[...\]} or one starting with {@code \begin}. */
    public static boolean hasMathDelimiters(@NotNull String segment) {
        return (StringAffixes.startsWith(segment, "$$", false) && StringAffixes.endsWith(segment, "$$", false))
                || (StringAffixes.startsWith(segment, "\\[", false) && StringAffixes.endsWith(segment, "\\]", false))
                || StringAffixes.startsWith(segment, "\\begin", false);
    }

    /** Turns a {@code **title** ... **title**} block into bold text and drops any leftover title markers. */
    public static @NotNull String normalizeTitle(@NotNull String text) {
        // Example: "**Title** Intro **TITLE**" becomes "**Intro**"; a lone marker is then deleted
        // by the second pattern.
        String withBoldTitle = titlePattern.replace(text, "**$1**");
        return titleMarkerPattern.replace(withBoldTitle, "");
    }

    /**
     * Returns, in order, the plain text before each mathPattern match, that match's body flagged
     * as block or inline, and then any trailing text. Empty gaps add no segment.
     */
    public static @NotNull ArrayList<SegmentFlag> splitSegments(@NotNull String text) {
        Regex r = mathPattern;
        ArrayList<SegmentFlag> segments = new ArrayList<>();
        // The seed finds the first match from index 0, and each step asks the previous MatchResult
        // for the following one.
        FileTree matches = new FileTree(() -> r.find(text, 0), match -> ((MatchResult) match).next());
        GeneratorIterator it = new GeneratorIterator(matches);
        int lastIndex = 0;
        while (it.hasNext()) {
            MatchResult match = (MatchResult) it.next();
            // Add the text before the math expression
            String before = text.substring(lastIndex, match.getRange().getFirst());
            if (before.length() > 0)
                segments.add(new SegmentFlag(14, before, false));
            // Add the math expression (inline or block)
            String group = match.getValue();
            // The same display-math test as hasMathDelimiters; $...$ and \(...\) count as inline.
            boolean isBlock = StringAffixes.startsWith(group, "\\begin", false) || (StringAffixes.startsWith(group, "$$", false) && StringAffixes.endsWith(group, "$$", false)) || (StringAffixes.startsWith(group, "\\[", false) && StringAffixes.endsWith(group, "\\]", false));
            String body;
            if (StringAffixes.startsWith(group, "\\begin", false)) {
                // The body lies between the first '}' and the last \end. For example,
                // \begin{align}a=b\end{align} gives start 13 and end 16, so the body is "a=b".
                int start = StringUtils.indexOf(group, "}", 0, false, 6) + 1;
                int end = StringUtils.lastIndexOf(6, group, "\\end");
                body = end > start ? StringUtils.trim(group.substring(start, end)).toString() : "";
            } else {
                // Strip delimiter characters and spaces from both ends.
                char[] delimiters = {'$', '\\', '[', ']', '(', ')', ' '};
                int startIndex = 0;
                int endIndex = group.length() - 1;
                boolean startFound = false;
                // First startIndex advances over delimiter characters; once a non-delimiter is
                // found, endIndex moves back the same way. "\( x^2 \)" yields "x^2", while an
                // all-delimiter group such as "$$" leaves an empty body.
                while (startIndex <= endIndex) {
                    char ch = group.charAt(startFound ? endIndex : startIndex);
                    boolean isDelimiter = false;
                    for (char delimiter : delimiters) {
                        if (ch == delimiter) {
                            isDelimiter = true;
                            break;
                        }
                    }
                    if (!startFound) {
                        if (!isDelimiter) {
                            startFound = true;
                            continue;
                        }
                        startIndex++;
                        continue;
                    }
                    if (!isDelimiter) {
                        break;
                    }
                    endIndex--;
                }
                body = group.subSequence(startIndex, endIndex + 1).toString();
            }
            segments.add(new SegmentFlag(4, body, isBlock));
            // Match ranges are inclusive, hence the +1.
            lastIndex = match.getRange().getLast() + 1;
        }
        // Add the remaining text
        if (lastIndex < text.length())
            segments.add(new SegmentFlag(14, text.substring(lastIndex), false));
        return segments;
    }

    /**
     * Delimiters are tested in turn, with $$ before $ because a display expression also starts and
     * ends with a single $. Text that has none of these delimiters is returned unchanged.
     */
    public static @NotNull String extractMathBody(@NotNull String expr) {
        if (StringAffixes.startsWith(expr, "\\begin", false)) {
            int start = StringUtils.indexOf(expr, "}", 0, false, 6) + 1;
            int end = StringUtils.lastIndexOf(6, expr, "\\end");
            return end > start ? StringUtils.trim(expr.substring(start, end)).toString() : "";
        }
        if (StringAffixes.startsWith(expr, "$$", false) && StringAffixes.endsWith(expr, "$$", false)) {
            return StringUtils.substringBetween(expr, "$$", "$$");
        }
        if (StringAffixes.startsWith(expr, "$", false) && StringAffixes.endsWith(expr, "$", false)) {
            return StringUtils.substringBetween(expr, "$", "$");
        }
        if (StringAffixes.startsWith(expr, "\\(", false) && StringAffixes.endsWith(expr, "\\)", false)) {
            return StringUtils.substringBetween(expr, "\\(", "\\)");
        }
        return (StringAffixes.startsWith(expr, "\\[", false) && StringAffixes.endsWith(expr, "\\]", false)) ? StringUtils.substringBetween(expr, "\\[", "\\]") : expr;
    }
}
