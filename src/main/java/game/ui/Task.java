/*
 * Loads task definitions from a binary stream into the shared static table, at the index each
 * record names, and builds display text from them. Each optional reward and item block keeps
 * -32768 until the stream flags it present. describeReward uses those markers to decide which
 * parts to print. The other getters wrap the stored text.
 */
package game.ui;

import java.io.DataInputStream;

/**
 * A quest/task definition.
 */
public final class Task {
	/**
	 * Holds 127 entries, so a stream index that is negative or above 126 throws
	 * ArrayIndexOutOfBoundsException in readTasks.
	 */
	public static Task[] tasks = new Task[0x7f];
	public static int selectedIndex = -1;
	public byte kind = -1;
	public short taskId;
	public String title;
	public String detail;
	public String briefing;
	public String completion;
	/**
	 * -32768 marks a missing block, and describeReward skips any field still holding it.
	 */
	public short reward1Kind = -32768;
	public byte reward1Param;
	public short reward1Amount;
	public short reward2Kind = -32768;
	public byte reward2Param;
	public short reward2Amount;
	public short item1Id = -32768;
	public short item1Count;
	public short item2Id = -32768;
	public short item2Count;

	/**
	 * Reads a short count, then per task an index byte, a kind byte, four UTF strings and four
	 * flag-guarded blocks; a repeated index replaces the earlier task.
	 */
	public static void readTasks(DataInputStream is) throws Exception {
		byte index;
		short taskCount = is.readShort();
		for (int i = 0; i < taskCount; ++i) {
			index = is.readByte();
			byte kind = is.readByte();
			Task task = new Task();
			tasks[index] = task;
			task.kind = kind;
			task.title = is.readUTF();
			task.detail = is.readUTF();
			task.briefing = is.readUTF();
			task.completion = is.readUTF();
			// Only a flag of 1 means the block follows; any other value means its bytes are absent
			// from the stream.
			if (is.readByte() == 1) {
				task.reward1Kind = is.readShort();
				task.reward1Param = is.readByte();
				task.reward1Amount = is.readShort();
			}
			if (is.readByte() == 1) {
				task.reward2Kind = is.readShort();
				task.reward2Param = is.readByte();
				task.reward2Amount = is.readShort();
			}
			if (is.readByte() == 1) {
				task.item1Id = is.readShort();
				task.item1Count = is.readShort();
			}
			if (is.readByte() == 1) {
				task.item2Id = is.readShort();
				task.item2Count = is.readShort();
			}
		}
	}

	public final String describeReward() {
		StringBuffer sb = new StringBuffer();
		if (reward1Kind != -32768) {
			// A kind not listed appends no label but still appends the amount, so kind 7 with
			// amount 50 gives "50;".
			switch (reward1Kind) {
				case 9 : {
					sb.append("\u7ecf\u9a8c\u503c+");
					break;
				}
				case 10 : {
					sb.append("\u91d1\u94b1+");
					break;
				}
				case 2 : {
					sb.append("\u751f\u547d\u503c+");
					break;
				}
				case 3 : {
					sb.append("\u6700\u5927\u751f\u547d\u503c+");
					break;
				}
				case 4 : {
					sb.append("\u4f53\u529b\u503c+");
					break;
				}
				case 5 : {
					sb.append("\u6700\u5927\u4f53\u529b\u503c+");
					break;
				}
				case 0 : {
					sb.append("\u7b49\u7ea7+");
					break;
				}
			}
			sb.append(this.reward1Amount);
			sb.append(";");
		}
		if (reward2Kind != -32768) {
			switch (reward2Kind) {
				case 9 : {
					sb.append("\u7ecf\u9a8c\u503c+");
					break;
				}
				case 10 : {
					sb.append("\u91d1\u94b1+");
					break;
				}
				case 2 : {
					sb.append("\u751f\u547d\u503c+");
					break;
				}
				case 3 : {
					sb.append("\u6700\u5927\u751f\u547d\u503c+");
					break;
				}
				case 4 : {
					sb.append("\u4f53\u529b\u503c+");
					break;
				}
				case 5 : {
					sb.append("\u6700\u5927\u4f53\u529b\u503c+");
					break;
				}
				case 0 : {
					sb.append("\u7b49\u7ea7+");
					break;
				}
			}
			sb.append(this.reward2Amount);
		}
		if (item1Id != -32768) {
			// Item one is built with first argument 0 and item two with 1.
			Equipment equipment = Equipment.create((short) 0, item1Id);
			sb.append(equipment.getName());
			sb.append(" * ");
			sb.append(this.item1Count);
			sb.append(";  ");
		}
		if (item2Id != -32768) {
			Equipment equipment = Equipment.create((short) 1, item2Id);
			sb.append(equipment.getName());
			sb.append(" * ");
			sb.append(this.item2Count);
			sb.append(" ; ");
		}
		// The final trim strips the trailing spaces left by the item separators.
		if (sb.length() == 0) {
			sb.append("\u6ca1\u6709\u5956\u52b1!");
		}
		return sb.toString().trim();
	}

	public static String introLabel = "\u4efb\u52a1\u7b80\u4ecb:";
	public static String rewardLabel = "\u4efb\u52a1\u5956\u52b1:";
	public final String getDescriptionLine() {
		// For detail "X" this returns introLabel + "&X&&"; String.valueOf turns a null detail into
		// "null".
		String text = new StringBuilder(String.valueOf(introLabel)).append("&").toString();
		text += new StringBuilder(String.valueOf(detail)).append("&&").toString();
		return text;
	}

	public final String getBriefing() {
		// String.valueOf makes a null briefing come back as "null" rather than null.
		return new StringBuilder(String.valueOf(briefing)).toString();
	}

	public final String getCompletion() {
		return new StringBuilder(String.valueOf(completion)).toString();
	}
}
