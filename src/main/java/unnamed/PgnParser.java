/*
 * Reads a game record in a PGN-like text format, encoded as GB2312, into a Game. parse walks the
 * lines in order: bracketed tag lines go to applyTag, and brace comments are stored under the
 * number of half-moves read so far. Numbered move lines are split into two four-char moves through
 * setMoveText, and a lone result line ends parsing. The whole raw text, with tag names swapped for
 * Chinese labels by translateTags, becomes the game's remark.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class PgnParser {

    /**
     * 解析pgn文件
     */
    public Game parse(String path) {
        // Since && binds tighter than ||, null or a name ending in neither .pgn nor .pgn_ (case
        // ignored) returns null.
        if (path == null || !path.toLowerCase().endsWith(".pgn") &&
                !path.toLowerCase().endsWith(".pgn_"))
            return null;

        File f = new File(path);
        Game game = new Game("pgn");
        // A missing path or a directory gives null.
        if (!f.isFile() || !f.exists()) return null;
        StringBuffer remark = new StringBuffer();
        try (FileInputStream fis = new FileInputStream(f);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis, "GB2312"))) {
            String line = null;
            boolean inRemark = false;
            int move = 0;
            StringBuffer sb = null;
            while ((line = br.readLine()) != null) {
                // Every line, tags, comments and moves alike, goes into the remark.
                remark.append(line).append("\n");
                if (line.startsWith("[") && !inRemark) {
                    // For [Red "Name"], the key runs from after '[' to the first space and the
                    // value lies between the first and last quote; a line missing these throws
                    // StringIndexOutOfBoundsException, which escapes parse because only
                    // IOException is caught.
                    applyTag(game, line.substring(1, line.indexOf(" ")),
                            line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\"")));
                } else if (line.startsWith("{")) {

                    inRemark = true;
                    sb = new StringBuffer(line.substring(1, line.length()));
                    // A comment that closes on its own line is stored at once.
                    if (line.endsWith("}")) {
                        game.getComments().put(move, line.substring(1, line.length() - 1));
                        inRemark = false;
                    }
                } else if (line.equals("}")) {
                    // sb holds the opening line's text after '{' with no newline after it, then
                    // each later line with a newline.
                    game.getComments().put(move, sb.toString());
                    inRemark = false;

                } else if (inRemark) {
                    sb.append(line + "\n");
                } else {
                    int dotPos = line.indexOf(".");

                    if (dotPos > 0 && !inRemark) {
                        // For "1. ABCD EFGH", dotPos is 1, the move number is 1, the first move is
                        // chars 3 to 6, "ABCD", and the second starts at char 8; a non-numeric
                        // prefix or a line too short for these bounds throws.
                        int currentMove = Integer.parseInt(line.substring(0, dotPos).trim());
                        if (setMoveText(game, line.substring(dotPos + 2, dotPos + 6), currentMove, true))
                            move++;
                        if (line.length() >= dotPos + 7) {
                            // move counts half-moves, so comments are keyed by plies; a second
                            // part that is not a four-char token is tried as a result, so "1. ABCD
                            // 1-0" sets result 1.
                            if (setMoveText(game, line.substring(dotPos + 7, line.length()), currentMove, false))
                                move++;
                            else
                                applyResult(game, line.substring(dotPos + 7));
                        }

                    } else {
                        // Any other non-blank line outside a comment is taken as the result and
                        // ends parsing; blank lines are skipped.
                        if (!inRemark && !line.trim().equals("")) {
                            applyResult(game, line);
                            break;
                        }
                    }
                }
            }

        } catch (IOException iox) {
        }
        // Runs also after an IOException ends reading, so the remark holds the lines read up to
        // that point.
        game.setRemark(translateTags(remark.toString()));
        return game;

    }

    /**
     * 中文化tags
     */
    public String translateTags(String remark) {
        // Each replaceFirst swaps only the first match anywhere in the text, values included.
        // Longer keys run before the shorter ones they start or end with, such as RedTeam before
        // Red and EventDate before Event and Date. Result is listed three times, so it covers up
        // to three matches.
        return remark.replaceFirst("Game", "游戏类型").replaceFirst("EventDate", "比赛开始日期").replaceFirst("Event", "比赛名").replaceFirst("Site", "地点").replaceFirst("Date", "日期").replaceFirst("Round", "轮次").replaceFirst("RedTeam", "红方代表队").replaceFirst("Red", "红方棋手").replaceFirst("WhiteTeam", "白方代表队").replaceFirst("White", "白方棋手").replaceFirst("BlackTeam", "黑方代表队").replaceFirst("Black", "黑方棋手").replaceFirst("Result", "结果").replaceFirst("Opening", "开局名称").replaceFirst("Variation", "变例").replaceFirst("ECCO", "ECCO编号").replaceFirst("Format", "记谱方法").replaceFirst("FEN", "局面").replaceFirst("ECO", "开局编号").replaceFirst("NIC", "NIC编号").replaceFirst("PlyCount", "总步数").replaceFirst("Result", "结果").replaceFirst("Result", "结果");
    }

    /**
     * 分析tag标头
     */
    public void applyTag(Game game, String key, String value) {
        // Empty values and unknown keys are ignored, and keys match regardless of case.
        if (value == null || value.equals("")) return;
        if (key.equalsIgnoreCase("game")) {
            game.setGameName(value);
        } else if (key.equalsIgnoreCase("event")) {
            game.setEvent(value);
        } else if (key.equalsIgnoreCase("site")) {
            game.setSite(value);
        } else if (key.equalsIgnoreCase("date")) {
            game.setDate(value);
        } else if (key.equalsIgnoreCase("round")) {
            game.setRound(value);
        } else if (key.equalsIgnoreCase("red")) {
            game.setRedPlayer(value);
        } else if (key.equalsIgnoreCase("black")) {
            game.setBlackPlayer(value);
        } else if (key.equalsIgnoreCase("result")) {
            applyResult(game, value);
        } else if (key.equalsIgnoreCase("fen")) {
            game.setFen(value);
        } else if (key.equalsIgnoreCase("plyCount")) {
            game.setPlyCount(value);
        }

    }

    /**
     * 设置chessgame bean中的结果
     */
    public boolean applyResult(Game game, String value) {
        // Codes: 1 for "1-0", 2 for "0-1", 3 for "1/2-1/2", and 0 for empty or "*"; any other text
        // returns false and leaves the result unchanged.
        if (value == null || value.equals("")) {
            game.setResult(0);
        } else if (value.trim().equalsIgnoreCase("1-0")) {
            game.setResult(1);
        } else if (value.trim().equalsIgnoreCase("0-1")) {
            game.setResult(2);
        } else if (value.trim().equalsIgnoreCase("1/2-1/2")) {
            game.setResult(3);
        } else if (value.trim().equalsIgnoreCase("*")) {
            game.setResult(0);
        } else return false;

        return true;
    }

    /**
     * 设置着步
     */
    public boolean setMoveText(Game game, String s, int moveNum, boolean whiteFirst) {
        List<String[]> moves = game.getMoves();

        // Pads the list with blank four-space pairs until index moveNum exists, before the token
        // check, so even a rejected token extends the list; with numbering from 1, slot 0 stays
        // blank.
        while (moves.size() <= moveNum || moves.get(moveNum) == null) {
            moves.add(new String[] {"    ", "    "});
        }

        if (!isMoveToken(s)) return false;
        // whiteFirst fills the first slot of the pair and false fills the second, each with the
        // trimmed token.
        if (whiteFirst) {
            if (!s.trim().equals("")) moves.get(moveNum)[0] = s.trim();
            else return false;
        } else if (!s.trim().equals("")) moves.get(moveNum)[1] = s.trim();
        else return false;

        return true;
    }

    public boolean isMoveToken(String s) {
        // Only the trimmed length is checked, which must be exactly 4; the characters themselves
        // are not.
        if (s == null || s.trim().length() != 4) return false;
        return true;
    }

}
