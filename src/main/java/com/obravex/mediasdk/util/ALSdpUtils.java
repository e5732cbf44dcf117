/*
 * Rewrites WebRTC-style SDP text by splitting it on CRLF, editing, inserting or dropping lines,
 * and joining the result with a CRLF after every line, so rebuilt output always ends in CRLF. Each
 * public method stands alone and takes the whole SDP string. Some return the input untouched when
 * a needed line is missing. Line lookup goes through findLine and findLineInRange. Simulcast
 * insertion chains getRightSimIds, which picks two unused SSRCs, with generateNewGroup, which
 * copies the FID group under those SSRCs. The aafec lookup reads a number with the precompiled
 * patterns and firstMatch.
 */
package com.obravex.mediasdk.util;

import android.text.TextUtils;

import com.obravex.mediasdk.log.AMRTCLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ALSdpUtils {
  private static final String TAG = "alSdpUtils";

  /**
   * Matches an fmtp line whose first parameter is aafec, such as "a=fmtp:111 aafec=3".
   */
  private static final Pattern AAFEC_PATTERN_1 = Pattern.compile("^a=fmtp:\\d+\\saafec=(\\d+)");
  /**
   * Matches aafec after other parameters joined without spaces, such as "a=fmtp:111
   * minptime=10;aafec=2".
   */
  private static final Pattern AAFEC_PATTERN_2
      = Pattern.compile("^a=fmtp:\\d+\\s\\S+aafec=(\\d+)");
  /**
   * Not anchored, so it finds every "a=ssrc:<digits>" anywhere in the SDP; getRightSimIds uses
   * this to collect the SSRCs already taken.
   */
  private static final Pattern GROUP_PATTERN = Pattern.compile("a=ssrc:\\d+");
  private static final Pattern NUMBER = Pattern.compile("\\d+");

  /**
   * By insert saturn tag into the sdp.
   *
   * @param sdp must not be null.
   */
  public static String al_sdpByInsertingSaturnTagWithStreamId(String tag, String streamId,
      String sdp) {
    // split drops trailing empty strings, and the rebuild below adds CRLF after each line, so the
    // output ends in CRLF even when the input did not.
    String[] lines = sdp.split("\\r\\n");
    List<String> sdpList = new ArrayList<>();

    for (String line : lines) {
      if (line.contains("UDP/TLS/RTP/SAVPF") && line.startsWith("m=application")) {
        // Only the first occurrence, and only on m=application lines, is shortened to RTP/SAVPF.
        line = line.replaceFirst("UDP/TLS/RTP/SAVPF", "RTP/SAVPF");
      }
      if (line.startsWith("a=msid-semantic:")) {
        // The embedded CRLF makes the saturn attribute its own line right after msid-semantic;
        // streamId "s1" and tag "t1" give "a=saturn: s1 t1".
        String insertLine = String.format("\r\na=saturn: %s %s", streamId, tag);
        line += insertLine;
      }
      sdpList.add(line);
    }

    StringBuilder stringBuilder = new StringBuilder();
    for (String line : sdpList) {
      stringBuilder.append(line).append("\r\n");
    }

    return stringBuilder.toString();
  }

  /**
   * Insert SSRC-group in the sdp.
   *
   * @param sdp must not be null.
   */
  public static String al_sdpByInsertingSSRCGroupSIM(String sdp) {
    String[] lines = sdp.split("\\r\\n");
    // An empty substring makes findLine return the first line starting with the FID group key.
    int position = findLine(lines, "a=ssrc-group:FID", "");
    if (position < 0) {
      return sdp;
    }

    // For "a=ssrc-group:FID 111 222" this gives the key, the primary SSRC 111 and the
    // retransmission SSRC 222; fewer than three tokens leaves the SDP unchanged.
    String[] grouStrings = lines[position].split(" ");
    if (grouStrings == null || grouStrings.length < 3) {
      return sdp;
    }

    String ssrcString0 = grouStrings[1];
    String ssrcString1 = grouStrings[2];
    String[] newSIMGroup = getRightSimIds(sdp);
    String str = newSIMGroup[0];
    String[] simGroup = new String[]{ssrcString0, ssrcString1};
    generateNewGroup(simGroup, newSIMGroup, lines, position);

    String key = "a=ssrc-group:SIM";
    // Puts a SIM group before the FID line that pairs the original primary SSRC with the new
    // group's primary, giving "a=ssrc-group:SIM 111 n0" followed by the old FID line.
    lines[position] = String.format("%s %s %s\r\n%s", key, ssrcString0, str, lines[position]);

    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < lines.length; i++) {
      stringBuilder.append(lines[i]).append("\r\n");
    }
    return stringBuilder.toString();
  }

  /**
   * Copies the FID line and the run of ssrc lines after it, swaps in the new ids, and appends the
   * copy to the last line of that run, changing the caller's array in place.
   */
  private static void generateNewGroup(String[] ssrcStrings, String[] newSimIds, String[] lines,
      int position) {
    StringBuilder keyBuilder = new StringBuilder();
    keyBuilder.append("\r\n");

    String ssrcString0 = ssrcStrings[0];
    String ssrcString1 = ssrcStrings[1];
    String simString0 = newSimIds[0];
    String simString1 = newSimIds[1];
    // The copy of the group line becomes "a=ssrc-group:FID n0 n1"; the leading CRLF starts it on a
    // fresh line.
    keyBuilder.append(lines[position].replace(ssrcString0, simString0)
        .replace(ssrcString1, simString1));
    keyBuilder.append("\r\n");

    int len = lines.length;
    int index = position + 1;
    // The walk stops at the first line that mentions neither original SSRC, so only the lines
    // right after the group line are copied.
    for (; index < len; index++) {
      String line = lines[index];
      if (line.contains(ssrcString0)) {
        keyBuilder.append(line.replace(ssrcString0, simString0)).append("\r\n");
      } else if (line.contains(ssrcString1)) {
        keyBuilder.append(line.replace(ssrcString1, simString1)).append("\r\n");
      } else {
        break;
      }
    }

    // last line belonging to the original group
    index--;
    int builderLength = keyBuilder.length();
    String newSSRCGroup = keyBuilder.toString().substring(0, builderLength - 2);
    lines[index] += newSSRCGroup;
  }

  /**
   * Returns two ids that differ from each other and from every SSRC already in the SDP; adding the
   * first to the set makes the second loop avoid it.
   */
  private static String[] getRightSimIds(String sdp) {
    String[] newSIMGroup = new String[2];
    Matcher ssrcMatcher = GROUP_PATTERN.matcher(sdp);

    Set<String> ssrcSet = new HashSet<>();
    while (ssrcMatcher.find()) {
      String ssrcLine = ssrcMatcher.group().replace("a=ssrc:", "");
      ssrcSet.add(ssrcLine);
    }

    // 1000 * 1000000 is 1e9, which fits in an int.
    String testSimId = randomNum(1000 * 1000000, 29);
    while (ssrcSet.contains(testSimId)) {
      testSimId = randomNum(1000 * 1000000, 29);
    }
    ssrcSet.add(testSimId);

    String spareSimId = randomNum(1000 * 1000000, 29);
    while (ssrcSet.contains(spareSimId)) {
      spareSimId = randomNum(1000 * 1000000, 29);
    }

    newSIMGroup[0] = testSimId;
    newSIMGroup[1] = spareSimId;
    return newSIMGroup;
  }

  /**
   * nextInt gives 0..999999999, the modulus is 999999972 and 29 is added, so results fall in
   * 29..1000000000; for example 999999980 maps to 8 + 29 = 37.
   */
  private static String randomNum(int maxNum, int minNum) {
    int range = maxNum - minNum + 1;
    return String.valueOf(new Random().nextInt(maxNum) % range + minNum);
  }

  /**
   * Returns the aafec value from the first line that matches either pattern, or an empty string
   * when no line does; later lines are skipped once a value is found.
   */
  public static String al_sdpByGetAAFecVersion(String sdp) {
    String aafec = "";
    String[] lines = sdp.split("\\r\\n");
    for (String line : lines) {
      if (!TextUtils.isEmpty(line) && TextUtils.isEmpty(aafec)) {
        aafec = firstMatch(AAFEC_PATTERN_1, line);
        if (TextUtils.isEmpty(aafec)) {
          aafec = firstMatch(AAFEC_PATTERN_2, line);
        }
      }
    }
    return aafec;
  }

  /**
   * Keeps the last digit run inside the match, which is the aafec value because the payload type
   * comes first: "a=fmtp:111 aafec=3" yields "111" and then "3".
   */
  private static String firstMatch(Pattern pattern, String string) {
    String ret = "";
    Matcher matcher = pattern.matcher(string);
    if (matcher.find()) {
      String aafec = matcher.group();
      Matcher num = NUMBER.matcher(aafec);
      while (num.find()) {
        ret = num.group();
      }
    }
    return ret;
  }

  public static String al_sdpByModifyOpusParam(OpusParam opusParam, String sdp) {
    String[] lines = sdp.split("\\r\\n");
    // The codec name is matched case-insensitively, so "OPUS/48000/2" is also found.
    int opusLineIndex = findLine(lines, "a=rtpmap", "opus/48000");
    if (opusLineIndex < 0) {
      AMRTCLogger.info(TAG, "No Opus codec, so can't modify.");
      return sdp;
    }
    // "a=rtpmap:111 opus/48000/2" yields "111".
    String opusPayload = getCodecPayloadType(lines[opusLineIndex]);
    String fmtpPrefix = String.format("a=fmtp:%s ", opusPayload);
    StringBuilder fmtpBuilder = new StringBuilder();
    fmtpBuilder.append(fmtpPrefix);
    // Each parameter is written only when positive or true. A bitrate of 32000 plus in-band FEC
    // gives "a=fmtp:111 maxaveragebitrate=32000;useinbandfec=1".
    if (opusParam.maxAverageBitrate > 0) {
      fmtpBuilder.append(String.format("maxaveragebitrate=%d;", opusParam.maxAverageBitrate));
    }
    if (opusParam.maxPlaybackRate > 0) {
      fmtpBuilder.append(String.format("maxplaybackrate=%d;", opusParam.maxPlaybackRate));
    }
    if (opusParam.minPtime > 0) {
      fmtpBuilder.append(String.format("minptime=%d;", opusParam.minPtime));
    }
    if (opusParam.stereo) {
      fmtpBuilder.append("stereo=1;");
    }
    if (opusParam.useInbandFec) {
      fmtpBuilder.append("useinbandfec=1;");
    }
    if (opusParam.useDtx) {
      fmtpBuilder.append("usedtx=1;");
    }
    if (opusParam.aaFec > 0) {
      fmtpBuilder.append(String.format("aafec=%d;", opusParam.aaFec));
    }
    int lastIs = fmtpBuilder.lastIndexOf(";");
    // Removes the trailing separator. With no parameters there is no ';', so the line stays as the
    // prefix with its trailing space.
    if (lastIs > -1) {
      fmtpBuilder.deleteCharAt(lastIs);
    }

    List<String> sdpList = new ArrayList<>();
    for (String line : lines) {

      // A matching fmtp line is replaced whole, so its old parameters are discarded, not merged.
      // If the SDP has no such line, nothing new is added.
      boolean isFmtpLine = line.contains(fmtpPrefix);
      String nackPrefix = String.format("a=rtcp-fb:%s nack", opusPayload);
      // This substring also matches forms such as "nack pli", so every one of them is removed. A
      // single bare nack line is re-added after the fmtp line only when opusParam.nack is set.
      boolean isNackLine = line.contains(nackPrefix);
      if (isFmtpLine) {
        sdpList.add(fmtpBuilder.toString());
        if (opusParam.nack) {
          sdpList.add(nackPrefix);
        }
      } else if (!isNackLine) {
        sdpList.add(line);
      }
    }
    StringBuilder stringBuilder = new StringBuilder();
    for (String line : sdpList) {
      stringBuilder.append(line).append("\r\n");
    }
    return stringBuilder.toString();
  }

  /**
   * Returns the part after the colon in the first space-separated token, or an empty string when
   * that token has no colon.
   */
  private static String getCodecPayloadType(String rtpLine) {
    String[] rtp = rtpLine.split(" ");
    if (rtp.length > 0) {
      String[] keyRtp = rtp[0].split(":");
      if (keyRtp.length > 1) {
        return keyRtp[1];
      }
    }
    return "";
  }

  private static int findLine(String[] sdpLines, String startLine, String keyLine) {
    return findLineInRange(sdpLines, 0, -1, startLine, keyLine);
  }

  /**
   * endLine -1 means search to the end, and the end is exclusive. The prefix must start the line,
   * and a non-empty substring must also appear, ignoring case. Returns -1 when nothing matches.
   */
  private static int findLineInRange(String[] sdpLines, int startLine, int endLine,
      String prefix, String substring) {
    int realEndLine = endLine != -1 ? endLine : sdpLines.length;
    for (int i = startLine; i < realEndLine; ++i) {
      if (sdpLines[i].indexOf(prefix) == 0) {
        if (!TextUtils.isEmpty(substring) && !sdpLines[i].toLowerCase()
            .contains(substring.toLowerCase())) {
          continue;
        }
        return i;
      }
    }
    return -1;
  }

}
