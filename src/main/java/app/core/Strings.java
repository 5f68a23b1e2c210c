/*
 * Holds the resource paths of the game's data files, all under /bin/ani/. When
 * RenderConfig.useRenamedFiles is set, applyRenamedPaths reads one line from the reName resource
 * and splits it on '&' with splitFields. It then overwrites fifteen of the paths in a fixed order,
 * leaving animationDir and bufferIndex alone. Code that reads these static fields sees the renamed
 * paths only after that call.
 */
package app.core;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import game.ui.GameUtil;

public final class Strings {
	public static String stringFile = "/bin/ani/string.bin";
	public static String flyerFile = "/bin/ani/flyer.bin";
	public static String keyArrayFile = "/bin/ani/keyArray.bin";
	public static String questVarFile = "/bin/ani/questvar.bin";
	public static String gameDataFile = "/bin/ani/gameData.bin";
	public static String choiceFile = "/bin/ani/choice.bin";
	public static String scriptFile = "/bin/ani/script.bin";
	public static String mapFile = "/bin/ani/map.bin";
	public static String configFile = "/bin/ani/config.bin";
	public static int bufferIndex = 0;
	public static String cssFile = "/bin/ani/CSS.bin";
	public static String resFile = "/bin/ani/res.bin";
	public static String uiformFile = "/bin/ani/uiform.bin";
	public static String uiresFile = "/bin/ani/uires.bin";
	public static String scenesFile = "/bin/ani/scenes.bin";
	public static String animationFile = "/bin/ani/animation.bin";
	public static String animationDir = "/bin/ani/Animation/";
	
	public static void applyRenamedPaths() {
		if (RenderConfig.useRenamedFiles) {
			DataInputStream renamerStream = null;
			String renamedLine = null;
			try {
				renamerStream = GameUtil.openDataStream("/bin/ani/reName");
				BufferedReader reader = new BufferedReader(new InputStreamReader(renamerStream));
				String previousLine = null;
				// Reading stops at the first line holding a closing HTML tag, and that tag line is
				// the one used; otherwise the stream's last line is used.
				while ((renamedLine = reader.readLine()) != null) {
					previousLine = renamedLine;
					if ((renamedLine.indexOf("</HTML>") != -1) || (renamedLine.indexOf("</html>") != -1)) {
						break;
					}
				}					
				// If readLine throws, this is skipped and renamedLine keeps the last line read
				// before the failure; if opening the stream fails it stays null and no path
				// changes.
				renamedLine = previousLine;				
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				try {
					if (renamerStream != null) renamerStream.close();
				} catch (Exception exception) {
				}
			}
			if (renamedLine != null) {
				// The line must give at least 15 fields; fewer ends in an
				// ArrayIndexOutOfBoundsException, and an empty line makes splitFields return null,
				// neither caught here.
				String[] entries = splitFields(renamedLine);
				animationFile = "/bin/ani/" + entries[0];
				choiceFile = "/bin/ani/" + entries[1];
				configFile = "/bin/ani/" + entries[2];
				cssFile = "/bin/ani/" + entries[3];
				flyerFile = "/bin/ani/" + entries[4];
				gameDataFile = "/bin/ani/" + entries[5];
				keyArrayFile = "/bin/ani/" + entries[6];
				mapFile = "/bin/ani/" + entries[7];
				questVarFile = "/bin/ani/" + entries[8];
				resFile = "/bin/ani/" + entries[9];
				scenesFile = "/bin/ani/" + entries[10];
				scriptFile = "/bin/ani/" + entries[11];
				stringFile = "/bin/ani/" + entries[12];
				uiformFile = "/bin/ani/" + entries[13];
				uiresFile = "/bin/ani/" + entries[14];
			}
		}
	}
	
	/**
	 * Splits on '&', keeping empty fields between adjacent separators but dropping an empty tail:
	 * "a&&b&" gives {"a", "", "b"}. Returns null when no field is produced, as for an empty
	 * string.
	 */
	private static String[] splitFields(String line) {
		String[] entries = null;
		Vector entryList = new Vector(10, 5);
		StringBuffer entryBuffer = new StringBuffer();
		int lineLength = line.length();
		int charIndex;
		for (charIndex = 0; charIndex < lineLength; charIndex++) {
			char currentChar = line.charAt(charIndex);
			if (currentChar == '&') {
				entryList.addElement(entryBuffer.toString());
				entryBuffer.delete(0, entryBuffer.length());
			} else {
				entryBuffer.append(currentChar);
			}
		}
		if ((charIndex == lineLength) && (entryBuffer.length() > 0)) {
			entryList.addElement(entryBuffer.toString());
		}
		int entryCount = entryList.size();		
		if (entryCount > 0) {
			entries = new String[entryCount];
			for (int index = 0; index < entryCount; index++) {
				entries[index] = (String)entryList.elementAt(index);
			}
		}
		return entries;
	}
}
