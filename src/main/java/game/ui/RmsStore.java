/*
 * Saves and restores game state in MIDP RecordStores, with one record per slot and a fixed binary
 * layout for each store name. saveSlot passes the name to serializeSlot, which writes the matching
 * static game fields into a byte array, and writeRecord stores that array under the slot's record
 * id. loadSlot takes the inverse path through readRecord and readSlot, which writes the parsed
 * values straight back into static fields of Game, Hero, SlotState and other classes. No tags or
 * versions are stored, so the field order in serializeSlot and readSlot must match exactly for
 * each store. slotData, slotMessages and slotPlayTimes cache per-slot summaries for
 * refreshSlotStatus, and clearSlot blanks records with one-byte placeholders.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

/**
 * Every member is static, so every method reads and writes the same shared state as the rest of
 * the game.
 */
public final class RmsStore {
    /**
     * readSlot parses nothing for this name and returns true. serializeSlot returns null for it,
     * and writeRecord then fails, so saveSlot returns false.
     */
    public static String activeStoreName = "RMS_YC_ACTIVE_HD2";
    /**
     * One-based slot number. readSlot stores the parsed hero at index activeSlot - 1 unless
     * useGivenSlot is set.
     */
    public static byte activeSlot = 1;
    /**
     * Holds one cached Hero per slot, at index slot - 1. readSlot fills it from the ROL store,
     * saving the SEN store points it at Game.hero, and clearSlot sets it to null.
     */
    public static Hero[] slotData = new Hero[1];
    /**
     * Set from the second of the two shorts written after deathCount, which serializeSlot takes
     * from Game.hero.stats[4].
     */
    static short savedMp = 0;
    /**
     * Set from the first of those two shorts, which serializeSlot takes from Game.hero.stats[2].
     */
    static short savedHp = 0;
    /**
     * Allocated only by refreshSlotStatus. clearSlot writes into it, so if it is still null,
     * clearSlot's exception is caught before any record is touched.
     */
    public static String[] slotMessages = null;
    /**
     * Holds one int per slot, stored in the PUB record. refreshSlotStatus formats it for the slot
     * list.
     */
    public static int[] slotPlayTimes = new int[1];
    public static boolean busy = false;
    /**
     * When true, readSlot caches the hero under the slot argument instead of activeSlot.
     */
    public static boolean useGivenSlot = false;

    /**
     * Builds the summary text for each slot. Loading a store here also overwrites the live globals
     * that readSlot assigns, such as Game.money and Hero.topScore, so calling this during play
     * replaces current values with the saved ones.
     */
    public static final void refreshSlotStatus() {
        // Allocated lazily, with one entry to match the single-slot arrays.
        if (slotMessages == null) {
            slotMessages = new String[1];
        }

        // Runs exactly once, for i = 0, which is slot 1.
        for (int i = 0; i <= 0; i++) {
            // Parses the ROL record first, so slotData[0] is populated before the text is built.
            loadSlot("RMS_YC_ROL_HD2", 1);
            // Parses the PUB record, so Game.savedSlots[0] and slotPlayTimes[0] hold their stored
            // values before the condition below reads them.
            loadSlot("RMS_YC_PUB_HD2", 1);

            // A summary is built when the ROL record parses, or when the PUB record marks slot 1
            // as saved. Otherwise the slot gets a placeholder message.
            if (loadSlot("RMS_YC_ROL_HD2", 1) || Game.savedSlots[0]) {
                StringBuffer text = new StringBuffer();
                // Begins with the first stat value followed by a fixed suffix.
                text.append(String.valueOf(slotData[i].stats[0]) + "\u7ea7 ");

                // The same play time is passed to GameUtil.formatTimeField three times, with
                // selectors 2, 1 and 0. Each result is followed by its own suffix.
                text.append(GameUtil.formatTimeField((byte) 2, (long) slotPlayTimes[i]) + "\u5c0f\u65f6");
                text.append(GameUtil.formatTimeField((byte) 1, (long) slotPlayTimes[i]) + "\u5206\u949f");
                text.append(GameUtil.formatTimeField((byte) 0, (long) slotPlayTimes[i]) + "\u79d2");
                slotMessages[i] = text.toString();
            } else {
                // Placeholder shown when neither source reports the slot as used.
                slotMessages[i] = "存档尚未使用!";
            }
        }

    }

    /**
     * Blanks a slot by overwriting its record with a single byte rather than deleting it, so
     * record ids stay stable, and loadSlot treats any record of one byte or less as empty. Stores
     * are opened without creation, so a missing store throws. The exception is caught and printed,
     * and the method returns normally.
     */
    public static void clearSlot(String storeName, int slot) {
        try {
            // slot is one-based and both arrays have length 1, so only slot 1 passes. Any other
            // value throws here, before any record is touched.
            slotMessages[slot - 1] = "此存档尚未使用!";
            slotData[slot - 1] = null;
            // The ROL and SEN records together make up one save, so a request for either name
            // blanks both.
            if (storeName.equals("RMS_YC_ROL_HD2") || storeName.equals("RMS_YC_SEN_HD2")) {
                RecordStore store = RecordStore.openRecordStore("RMS_YC_ROL_HD2", false);
                if (store != null) {
                    store.setRecord(slot, new byte[1], 0, 1);
                }

                store.closeRecordStore();
                store = RecordStore.openRecordStore("RMS_YC_SEN_HD2", false);
                if (store != null) {
                    store.setRecord(slot, new byte[1], 0, 1);
                }

                store.closeRecordStore();
            } else {
                // Every other store name is blanked on its own.
                RecordStore store = RecordStore.openRecordStore(storeName, false);
                if (store != null) {
                    store.setRecord(slot, new byte[1], 0, 1);
                }

                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 反序列化：从DataInputStream读取数据并填充到缓存变量中
    private static boolean readSlot(String storeName, int slot, DataInputStream dis) throws Exception {
        // Dispatches on the store name and consumes fields in exactly the order serializeSlot
        // writes them for that name. Every branch returns true, and names with no layout read
        // nothing. A record shorter than its layout throws from the stream, and loadSlot catches
        // it. Any fields assigned before the throw keep their new values.
        int count;
        int index;
        short value;
        // The ROL record holds the hero and most player-wide progress.
        if (storeName.equals("RMS_YC_ROL_HD2")) {
            Game.roleFlag = dis.readBoolean();

            // Chooses the cache index. For example, with useGivenSlot false and activeSlot 1,
            // index 0 is used whatever slot was passed.
            int slotIndex = useGivenSlot ? slot - 1 : activeSlot - 1;
            // This count and its shorts come from Game.hero.frameIndices, but they are loaded into
            // Game.loadedExtraData. A null array was saved as count 0, so it loads as an empty
            // array rather than null.
            count = dis.readInt();
            short[] extraData = new short[count];

            for (index = 0; index < count; ++index) {
                extraData[index] = dis.readShort();
            }

            Game.loadedExtraData = extraData;
            Hero.autoMode = dis.readBoolean();
            // The reader assumes a 2x3 shape, while the writer writes whatever shape
            // Game.hero.pathTable has. Both must be 2x3 for the later fields to line up. The same
            // holds for skillTable below.
            short[][] pathTable = new short[2][3];

            for (int row = 0; row < pathTable.length; ++row) {
                for (index = 0; index < pathTable[row].length; ++index) {
                    pathTable[row][index] = dis.readShort();
                }
            }

            short[][] skillTable = new short[2][3];

            for (int row = 0; row < skillTable.length; ++row) {
                for (index = 0; index < skillTable[row].length; ++index) {
                    skillTable[row][index] = dis.readShort();
                }
            }

            // Exactly four shorts are read, so Game.hero.slotLevels must have length 4 when
            // saving.
            short[] slotLevels = new short[4];

            for (index = 0; index < 4; ++index) {
                slotLevels[index] = dis.readShort();
            }

            // Exactly six pairs are read. The writer emits one pair per element of
            // Game.hero.equipSlots, so that array must have six entries.
            int[] equipSlots = new int[6];

            for (index = 0; index < equipSlots.length; ++index) {
                // 每项前存有数组长度，读取后丢弃
                dis.readInt();
                equipSlots[index] = dis.readInt();
            }

            Hero.topScore = dis.readInt();
            Hero.maxDamage = dis.readInt();
            Game.roleState = dis.readShort();
            slotData[slotIndex] = null;
            // A new Hero replaces any cached one, so no earlier field survives a reload.
            slotData[slotIndex] = new Hero();
            slotData[slotIndex].equipSlots = equipSlots;
            slotData[slotIndex].pathTable = pathTable;
            slotData[slotIndex].skillTable = skillTable;
            slotData[slotIndex].slotLevels = slotLevels;
            // Written as an int and narrowed here, so only the low 16 bits survive. For example,
            // 40000 would load as -25536. moveY is handled the same way.
            slotData[slotIndex].moveX = (short) dis.readInt();
            slotData[slotIndex].moveY = (short) dis.readInt();
            slotData[slotIndex].playTime = dis.readInt();
            count = dis.readInt();
            // If the new Hero already has a stats array, that array is kept, and its length must
            // then be at least count.
            if (slotData[slotIndex].stats == null) {
                slotData[slotIndex].stats = new int[count];
            }

            for (index = 0; index < count; ++index) {
                // The writer uses writeShort, so each stat is restored as a signed 16-bit value.
                slotData[slotIndex].stats[index] = dis.readShort();
            }

            // Inventory entries carry five short arrays each. Items are keyed by the string form
            // of getEncoded(), so two items with the same encoding end up as one entry.
            count = dis.readInt();

            for (index = 0; index < count; ++index) {
                Equipment item = new Equipment();
                item.data = GameUtil.readShortArray(dis);
                item.baseStats = GameUtil.readShortArray(dis);
                item.bonusStats = GameUtil.readShortArray(dis);
                item.statBonuses = GameUtil.readShortArray(dis);
                item.resistBonuses = GameUtil.readShortArray(dis);
                slotData[slotIndex].inventory.put(new StringBuilder(String.valueOf(item.getEncoded())).toString(), item);
            }

            // Bag entries carry only the data array.
            count = dis.readInt();

            for (index = 0; index < count; ++index) {
                Equipment item = new Equipment();
                item.data = GameUtil.readShortArray(dis);
                slotData[slotIndex].bag.put(new StringBuilder(String.valueOf(item.getEncoded())).toString(), item);
            }

            // Each skill record is its level, then six fields in the order the writer emits them.
            // Skill objects are rebuilt with their array index.
            count = dis.readInt();
            short[] skillLevels = new short[count];
            Skill[] skills = new Skill[count];

            for (index = 0; index < count; ++index) {
                skillLevels[index] = dis.readShort();
                Skill skill = new Skill(index);
                skill.setBaseIndex(dis.readShort());
                skill.setLevel(dis.readShort());
                // Receives the flag that the writer takes from isLearned().
                skill.setUnlocked(dis.readBoolean());
                skill.setPoints(dis.readShort());
                skill.setMaxLevel(dis.readShort());
                skill.refreshCooldownTime(dis.readShort());
                skills[index] = skill;
            }

            slotData[slotIndex].skills = skills;
            slotData[slotIndex].skillLevels = skillLevels;
            count = dis.readInt();
            // attrs, combatStats and statAdjust are each prefixed by their length, so their sizes
            // may change between saves.
            slotData[slotIndex].attrs = new short[count];

            for (index = 0; index < count; ++index) {
                slotData[slotIndex].attrs[index] = dis.readShort();
            }

            count = dis.readInt();
            slotData[slotIndex].combatStats = new int[count];

            for (index = 0; index < count; ++index) {
                slotData[slotIndex].combatStats[index] = dis.readInt();
            }

            count = dis.readInt();
            slotData[slotIndex].statAdjust = new short[count];

            for (index = 0; index < count; ++index) {
                slotData[slotIndex].statAdjust[index] = dis.readShort();
            }

            // No count is stored here, and the loop length comes from the live AuraConfig arrays,
            // so their length must be the same at save and load time.
            for (index = 0; index < AuraConfig.auraEnabled.length; ++index) {
                AuraConfig.auraEnabled[index] = dis.readBoolean();
                AuraConfig.auraLevels[index] = dis.readInt();
            }

            // stage comes before the companion count, which matches the writer calling
            // writeInt(stage) before writing the map size.
            slotData[slotIndex].stage = dis.readInt();
            count = dis.readInt();

            // Companions are keyed by the decimal string of their id. The writer parses these keys
            // back with Integer.parseInt.
            for (int entry = 0; entry < count; ++entry) {
                int id = dis.readInt();
                Monster2 monster = new Monster2();
                monster.companionId = id;
                monster.stats = GameUtil.readIntArray(dis);
                monster.attrs = GameUtil.readShortArray(dis);
                int flagCount = dis.readInt();

                for (index = 0; index < flagCount; ++index) {
                    // skillFlags is not allocated here, so the array from the Monster2 constructor
                    // must have at least flagCount entries.
                    monster.skillFlags[index] = dis.readBoolean();
                }

                slotData[slotIndex].equipped.put(new StringBuilder(String.valueOf(id)).toString(), monster);
            }

            // The partner is restored by looking up its id among the companions just loaded. A
            // saved 0 means no partner and gives null unless some companion has id 0.
            int partnerId = dis.readInt();
            slotData[slotIndex].partner = (Monster2) slotData[slotIndex].equipped.get(String.valueOf(partnerId));

            // The entry count is not stored. It comes from the length of the new Hero's
            // attackFrames array.
            for (index = 0; index < slotData[slotIndex].attackFrames.length; ++index) {
                slotData[slotIndex].attackFrames[index] = GameUtil.readIntArray(dis);
            }

            Game.rankEnabled = dis.readBoolean();
            Game.money = dis.readInt();
            Game.rankProgress = dis.readInt();
            // totalMoney is copied from the money value just read.
            slotData[slotIndex].totalMoney = Game.money;

            // statBonus, statScale, achievedFlags, levelCounts and companionUnlocked are read with
            // no stored length, so their live array sizes must match those used when the record
            // was written.
            for (index = 0; index < Hero.statBonus.length; ++index) {
                Hero.statBonus[index] = dis.readInt();
            }

            for (index = 0; index < Hero.statScale.length; ++index) {
                Hero.statScale[index] = dis.readFloat();
            }

            Hero.skillPoints = dis.readInt();

            for (index = 0; index < SlotState.achievedFlags.length; ++index) {
                SlotState.achievedFlags[index] = dis.readBoolean();
            }

            SlotState.deathCount = dis.readInt();
            // The first short was written from stats[2] and the second from stats[4]. Each is
            // copied into both a field here and a Game field.
            savedHp = dis.readShort();
            Game.storedStat4 = savedMp = dis.readShort();
            Game.storedStat2 = savedHp;
            RewardState.coinBalance = dis.readLong();

            for (index = 0; index < SlotState.levelCounts.length; ++index) {
                for (int column = 0; column < 2; ++column) {
                    SlotState.levelCounts[index][column] = dis.readInt();
                }
            }

            // Restores the saved map and position into UiController.
            UiController.saveMap = dis.readInt();
            UiController.saveX = dis.readInt();
            UiController.saveY = dis.readInt();
            Hero.extraCounter = dis.readInt();
            Hero.extraScore = dis.readInt();

            for (index = 0; index < UiController.companionUnlocked.length; ++index) {
                UiController.companionUnlocked[index] = dis.readBoolean();
            }

            return true;
        } else {
            // The SEN record holds scene type, the active task, progress values and task ids.
            if (storeName.equals("RMS_YC_SEN_HD2")) {
                Game.sceneType = dis.readByte();
                count = dis.readInt();
                Game.activeTaskId = count;
                // Only a positive task id switches on task mode and selects that task. Zero or a
                // negative id leaves the task fields as they were.
                if (count > 0) {
                    Task.selectedIndex = Game.activeTaskId;
                    Game.taskMode = 2;
                    Game.taskOffset = 194;
                }

                // The writer always writes 200 values, so Game.progressValues needs at least 200
                // entries.
                count = dis.readInt();

                for (index = 0; index < count; ++index) {
                    Game.progressValues[index] = dis.readShort();
                }

                // Null tasks are skipped both when writing and when reading, so the stream stays
                // aligned only if the same entries are null at save and load time.
                count = dis.readInt();

                for (index = 0; index < count; ++index) {
                    if (Task.tasks[index] != null) {
                        Task.tasks[index].taskId = dis.readShort();
                    }
                }

                return true;
            } else if (storeName.equals("RMS_YC_PUB_HD2")) {
                // The PUB record is shared across slots. It holds a global counter,
                // progressValues[52], per-slot saved flags and play times, and the main menu's
                // stored items and equipment.
                Game.globalCounter = dis.readInt();
                Game.progressValues[52] = dis.readShort();

                for (index = 0; index < Game.savedSlots.length; ++index) {
                    Game.savedSlots[index] = dis.readBoolean();
                }

                for (index = 0; index < slotPlayTimes.length; ++index) {
                    slotPlayTimes[index] = dis.readInt();
                }

                count = dis.readInt();
                if (count > 0) {
                    for (index = 0; index < count; ++index) {
                        Equipment item = new Equipment();
                        item.data = GameUtil.readShortArray(dis);
                        MainMenu.storedItems.put(new StringBuilder(String.valueOf(item.getEncoded())).toString(), item);
                    }
                }

                count = dis.readInt();
                if (count > 0) {
                    for (index = 0; index < count; ++index) {
                        Equipment item = new Equipment();
                        item.data = GameUtil.readShortArray(dis);
                        item.baseStats = GameUtil.readShortArray(dis);
                        item.bonusStats = GameUtil.readShortArray(dis);
                        item.statBonuses = GameUtil.readShortArray(dis);
                        item.resistBonuses = GameUtil.readShortArray(dis);
                        MainMenu.storedEquipment.put(new StringBuilder(String.valueOf(item.getEncoded())).toString(), item);
                    }
                }

                return true;
            } else if (!storeName.equals(activeStoreName) && !storeName.equals("RMS_YC_PEIYANG")) {
                // Restores the two SlotState flag arrays, using their live lengths.
                if (storeName.equals("RMS_YC_BATTLE")) {
                    for (index = 0; index < SlotState.activatedSlots.length; ++index) {
                        SlotState.activatedSlots[index] = dis.readBoolean();
                    }

                    for (index = 0; index < SlotState.triggeredSlots.length; ++index) {
                        SlotState.triggeredSlots[index] = dis.readBoolean();
                    }

                    return true;
                } else if (storeName.equals("RMS_YC_SMS")) {
                    // The SMS record also carries Game.money and Game.rankProgress, which the ROL
                    // record holds too, so the store loaded last decides their values.
                    Game.smsFlag = dis.readBoolean();
                    Hero.smsUnlocked = dis.readBoolean();
                    yc.shop.ItemShop.shopPoints = dis.readInt();
                    Game.money = dis.readInt();
                    Game.rankProgress = dis.readInt();

                    for (index = 0; index < yc.shop.ItemShop.purchased.length; ++index) {
                        for (int column = 0; column < yc.shop.ItemShop.purchased[index].length; ++column) {
                            boolean flag = dis.readBoolean();
                            yc.shop.ItemShop.purchased[index][column] = flag;
                        }
                    }

                    for (index = 0; index < SlotState.enabledFlags.length; ++index) {
                        boolean flag = dis.readBoolean();
                        SlotState.enabledFlags[index] = flag;
                    }

                    for (index = 0; index < SlotState.slotValues.length; ++index) {
                        SlotState.slotValues[index] = dis.readInt();
                    }

                    for (index = 0; index < SlotState.slotLimits.length; ++index) {
                        SlotState.slotLimits[index] = dis.readInt();
                    }

                    return true;
                } else if (storeName.equals("RMS_YC_HEROSMS")) {
                    // These two shorts were written from Game.hero.attrs[8] and attrs[9]. They
                    // load into Game fields rather than back into attrs.
                    value = dis.readShort();
                    Game.heroSmsPrimary = value;
                    value = dis.readShort();
                    Game.heroSmsSecondary = value;
                    return true;
                } else if (storeName.equals("RMS_YC_SOUND")) {
                    // Three booleans are read into the same flag, so the third one determines its
                    // value.
                    yc.sound.SoundManager.enabled = dis.readBoolean();
                    yc.sound.SoundManager.enabled = dis.readBoolean();
                    yc.sound.SoundManager.enabled = dis.readBoolean();
                    return true;
                } else {
                    // RMS_YC_CFG_HD2 and any other name parse nothing and return true.
                    return storeName.equals("RMS_YC_CFG_HD2") ? true : true;
                }
            } else {
                return true;
            }
        }
    }

    // 将字节数据写入指定编号的RMS记录，记录数不足时先补空记录
    private static boolean writeRecord(String storeName, int slot, byte[] data) {
        // Opens the store with creation enabled. RMS assigns record ids from 1 upward, and
        // setRecord needs an existing id, so one-byte records are appended until the count reaches
        // slot. For example, slot 3 on an empty store adds ids 1, 2 and 3, then overwrites id 3.
        // The padding counts as empty for loadSlot. This relies on ids matching the record count,
        // which holds while records are only added.
        boolean result = false;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore(storeName, true);
            if (rs != null) {
                while (rs.getNumRecords() < slot) {
                    rs.addRecord(new byte[1], 0, 1);
                }

                rs.setRecord(slot, data, 0, data.length);
                rs.closeRecordStore();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (rs != null) {
                rs.closeRecordStore();
            }
        }

        return result;
    }

    // 序列化：将游戏数据序列化为字节数组
    private static byte[] serializeSlot(String storeName, int slot, ByteArrayOutputStream baos, DataOutputStream dos)
            throws Exception {
        // Writes the live game state for the named store, in the order readSlot reads it back, and
        // returns the whole buffer. The ROL branch reads from Game.hero, whereas loading that
        // record fills a slotData entry instead.
        int index;
        if (storeName.equals("RMS_YC_ROL_HD2")) {
            dos.writeBoolean(Game.roleFlag);
            // A missing frame array is written as count 0, and the reader turns that into an empty
            // array.
            if (Game.hero.frameIndices == null) {
                dos.writeInt(0);
            } else {
                dos.writeInt(Game.hero.frameIndices.length);

                for (index = 0; index < Game.hero.frameIndices.length; ++index) {
                    dos.writeShort(Game.hero.frameIndices[index]);
                }
            }

            dos.writeBoolean(Hero.autoMode);
            short[][] pathTable = Game.hero.pathTable;

            for (int row = 0; row < pathTable.length; ++row) {
                for (index = 0; index < pathTable[row].length; ++index) {
                    dos.writeShort(pathTable[row][index]);
                }
            }

            short[][] skillTable = Game.hero.skillTable;

            for (int row = 0; row < skillTable.length; ++row) {
                for (index = 0; index < skillTable[row].length; ++index) {
                    dos.writeShort(skillTable[row][index]);
                }
            }

            for (index = 0; index < Game.hero.slotLevels.length; ++index) {
                dos.writeShort(Game.hero.slotLevels[index]);
            }

            int[] equipSlots = Game.hero.equipSlots;

            for (index = 0; index < equipSlots.length; ++index) {
                // Each element is preceded by the array length, which readSlot reads and discards.
                dos.writeInt(equipSlots.length);
                dos.writeInt(equipSlots[index]);
            }

            dos.writeInt(Hero.topScore);
            dos.writeInt(Hero.maxDamage);
            dos.writeShort(Game.roleState);
            dos.writeInt(Game.hero.moveX);
            dos.writeInt(Game.hero.moveY);
            dos.writeInt(Game.hero.playTime);
            dos.writeInt(Game.hero.stats.length);

            for (index = 0; index < Game.hero.stats.length; ++index) {
                dos.writeShort(Game.hero.stats[index]);
            }

            // Hashtable enumeration order is unspecified. The count is written first, and the
            // reader re-keys every item, so entry order does not matter.
            Enumeration inventoryKeys = Game.hero.inventory.keys();
            dos.writeInt(Game.hero.inventory.size());

            while (inventoryKeys.hasMoreElements()) {
                Equipment item = (Equipment) Game.hero.inventory.get(inventoryKeys.nextElement());
                GameUtil.writeShortArray(item.data, dos);
                GameUtil.writeShortArray(item.baseStats, dos);
                // A missing optional array is written as a single short 0 in place of the array.
                // The same pattern follows for statBonuses and resistBonuses.
                if (item.bonusStats != null) {
                    GameUtil.writeShortArray(item.bonusStats, dos);
                } else {
                    dos.writeShort(0);
                }

                if (item.statBonuses != null) {
                    GameUtil.writeShortArray(item.statBonuses, dos);
                } else {
                    dos.writeShort(0);
                }

                if (item.resistBonuses != null) {
                    GameUtil.writeShortArray(item.resistBonuses, dos);
                } else {
                    dos.writeShort(0);
                }
            }

            Enumeration bagKeys = Game.hero.bag.keys();
            dos.writeInt(Game.hero.bag.size());

            while (bagKeys.hasMoreElements()) {
                Equipment item = (Equipment) Game.hero.bag.get(bagKeys.nextElement());
                GameUtil.writeShortArray(item.data, dos);
            }

            dos.writeInt(Game.hero.skills.length);

            for (index = 0; index < Game.hero.skills.length; ++index) {
                dos.writeShort(Game.hero.skillLevels[index]);
                Skill skill = Game.hero.skills[index];
                dos.writeShort(skill.getBaseIndex());
                dos.writeShort(skill.getLevel());
                dos.writeBoolean(skill.isLearned());
                dos.writeShort(skill.getPoints());
                dos.writeShort(skill.getMaxLevel());
                dos.writeShort(skill.getCooldownTime());
            }

            dos.writeInt(Game.hero.attrs.length);

            for (index = 0; index < Game.hero.attrs.length; ++index) {
                dos.writeShort(Game.hero.attrs[index]);
            }

            dos.writeInt(Game.hero.combatStats.length);

            for (index = 0; index < Game.hero.combatStats.length; ++index) {
                dos.writeInt(Game.hero.combatStats[index]);
            }

            dos.writeInt(Game.hero.statAdjust.length);

            for (index = 0; index < Game.hero.statAdjust.length; ++index) {
                dos.writeShort(Game.hero.statAdjust[index]);
            }

            for (index = 0; index < AuraConfig.auraEnabled.length; ++index) {
                dos.writeBoolean(AuraConfig.auraEnabled[index]);
                dos.writeInt(AuraConfig.auraLevels[index]);
            }

            // stage is written before the companion count, matching the read order.
            Enumeration equippedKeys = Game.hero.equipped.keys();
            dos.writeInt(Game.hero.stage);
            dos.writeInt(Game.hero.equipped.size());

            while (equippedKeys.hasMoreElements()) {
                String key = (String) equippedKeys.nextElement();
                Monster2 monster = (Monster2) Game.hero.equipped.get(key);
                // Companion keys must be numeric strings. Any other key throws here, and saveSlot
                // then returns false without writing anything.
                dos.writeInt(Integer.parseInt(key));
                GameUtil.writeIntArray(monster.stats, dos);
                GameUtil.writeShortArray(monster.attrs, dos);
                dos.writeInt(monster.skillFlags.length);

                for (index = 0; index < monster.skillFlags.length; ++index) {
                    dos.writeBoolean(monster.skillFlags[index]);
                }
            }

            // 0 stands for no partner.
            if (Game.hero.partner != null) {
                dos.writeInt(Game.hero.partner.companionId);
            } else {
                dos.writeInt(0);
            }

            for (index = 0; index < Game.hero.attackFrames.length; ++index) {
                GameUtil.writeIntArray2(Game.hero.attackFrames[index], dos);
            }

            dos.writeBoolean(Game.rankEnabled);
            dos.writeInt(Game.money);
            dos.writeInt(Game.rankProgress);

            for (index = 0; index < Hero.statBonus.length; ++index) {
                dos.writeInt(Hero.statBonus[index]);
            }

            for (index = 0; index < Hero.statScale.length; ++index) {
                dos.writeFloat(Hero.statScale[index]);
            }

            dos.writeInt(Hero.skillPoints);

            for (index = 0; index < SlotState.achievedFlags.length; ++index) {
                dos.writeBoolean(SlotState.achievedFlags[index]);
            }

            dos.writeInt(SlotState.deathCount);
            // Read back into savedHp and then savedMp.
            dos.writeShort(Game.hero.stats[2]);
            dos.writeShort(Game.hero.stats[4]);
            dos.writeLong(RewardState.coinBalance);

            for (index = 0; index < SlotState.levelCounts.length; ++index) {
                for (int column = 0; column < 2; ++column) {
                    dos.writeInt(SlotState.levelCounts[index][column]);
                }
            }

            dos.writeInt(UiController.saveMap);
            dos.writeInt(UiController.saveX);
            dos.writeInt(UiController.saveY);
            dos.writeInt(Hero.extraCounter);
            dos.writeInt(Hero.extraScore);

            for (index = 0; index < UiController.companionUnlocked.length; ++index) {
                dos.writeBoolean(UiController.companionUnlocked[index]);
            }

            return baos.toByteArray();
        } else {
            // The SEN record.
            if (storeName.equals("RMS_YC_SEN_HD2")) {
                dos.writeByte(Game.sceneType);
                dos.writeInt(Game.activeTaskId);
                // The count is fixed at 200, whatever the length of progressValues.
                dos.writeInt(200);

                for (index = 0; index < 200; ++index) {
                    dos.writeShort(Game.progressValues[index]);
                }

                dos.writeInt(Task.tasks.length);

                for (index = 0; index < Task.tasks.length; ++index) {
                    if (Task.tasks[index] != null) {
                        dos.writeShort(Task.tasks[index].taskId);
                    }
                }

                // After the scene data, the cache entry for this slot points at the live hero, so
                // the slot list reflects it without a reload. Only slot 1 is in range here. Any
                // other slot throws, and saveSlot returns false.
                RmsStore.slotData[slot - 1] = Game.hero;
                int slotIndex = (byte) slot - 1;
                // The entry is null only if Game.hero was null.
                if (RmsStore.slotData[slotIndex] == null) {
                    slotMessages[slotIndex] = "存档尚未使用!";
                }

                return baos.toByteArray();
            } else if (storeName.equals("RMS_YC_PUB_HD2")) {
                // The PUB record. Stored items carry only their data array, while stored equipment
                // carries all five arrays.
                dos.writeInt(Game.globalCounter);
                dos.writeShort(Game.progressValues[52]);

                for (index = 0; index < Game.savedSlots.length; ++index) {
                    dos.writeBoolean(Game.savedSlots[index]);
                }

                for (index = 0; index < slotPlayTimes.length; ++index) {
                    dos.writeInt(slotPlayTimes[index]);
                }

                Enumeration storedItemKeys = MainMenu.storedItems.keys();
                dos.writeInt(MainMenu.storedItems.size());

                while (storedItemKeys.hasMoreElements()) {
                    Equipment item = (Equipment) MainMenu.storedItems.get(storedItemKeys.nextElement());
                    GameUtil.writeShortArray(item.data, dos);
                }

                Enumeration storedEquipmentKeys = MainMenu.storedEquipment.keys();
                dos.writeInt(MainMenu.storedEquipment.size());

                while (storedEquipmentKeys.hasMoreElements()) {
                    Equipment item = (Equipment) MainMenu.storedEquipment.get(storedEquipmentKeys.nextElement());
                    GameUtil.writeShortArray(item.data, dos);
                    GameUtil.writeShortArray(item.baseStats, dos);
                    if (item.bonusStats != null) {
                        GameUtil.writeShortArray(item.bonusStats, dos);
                    } else {
                        dos.writeShort(0);
                    }

                    if (item.statBonuses != null) {
                        GameUtil.writeShortArray(item.statBonuses, dos);
                    } else {
                        dos.writeShort(0);
                    }

                    if (item.resistBonuses != null) {
                        GameUtil.writeShortArray(item.resistBonuses, dos);
                    } else {
                        dos.writeShort(0);
                    }
                }

                return baos.toByteArray();
            } else if (storeName.equals("RMS_YC_CFG_HD2")) {
                return baos.toByteArray();
            } else if (storeName.equals("RMS_YC_PEIYANG")) {
                return baos.toByteArray();
            } else {
                if (storeName.equals("RMS_YC_BATTLE")) {
                    for (index = 0; index < SlotState.activatedSlots.length; ++index) {
                        dos.writeBoolean(SlotState.activatedSlots[index]);
                    }

                    for (index = 0; index < SlotState.triggeredSlots.length; ++index) {
                        dos.writeBoolean(SlotState.triggeredSlots[index]);
                    }

                    return baos.toByteArray();
                } else if (storeName.equals("RMS_YC_SMS")) {
                    dos.writeBoolean(Game.smsFlag);
                    dos.writeBoolean(Hero.smsUnlocked);
                    dos.writeInt(yc.shop.ItemShop.shopPoints);
                    dos.writeInt(Game.money);
                    dos.writeInt(Game.rankProgress);

                    for (index = 0; index < yc.shop.ItemShop.purchased.length; ++index) {
                        for (int column = 0; column < yc.shop.ItemShop.purchased[index].length; ++column) {
                            dos.writeBoolean(yc.shop.ItemShop.purchased[index][column]);
                        }
                    }

                    for (index = 0; index < SlotState.enabledFlags.length; ++index) {
                        dos.writeBoolean(SlotState.enabledFlags[index]);
                    }

                    for (index = 0; index < SlotState.slotValues.length; ++index) {
                        dos.writeInt(SlotState.slotValues[index]);
                    }

                    for (index = 0; index < SlotState.slotLimits.length; ++index) {
                        dos.writeInt(SlotState.slotLimits[index]);
                    }

                    return baos.toByteArray();
                } else if (storeName.equals("RMS_YC_HEROSMS")) {
                    dos.writeShort(Game.hero.attrs[8]);
                    dos.writeShort(Game.hero.attrs[9]);
                    return baos.toByteArray();
                } else if (storeName.equals("RMS_YC_SOUND")) {
                    dos.writeBoolean(yc.sound.SoundManager.enabled);
                    dos.writeBoolean(yc.sound.SoundManager.enabled);
                    dos.writeBoolean(yc.sound.SoundManager.enabled);
                    return baos.toByteArray();
                } else {
                    // Any other name yields null. writeRecord then fails and returns false.
                    return storeName.equals(activeStoreName) ? null : null;
                }
            }
        }
    }

    /**
     * Returns true only if both serialization and the record write succeed. If serialization
     * throws, nothing is written.
     */
    public static boolean saveSlot(String storeName, int slot) {
        boolean success = true;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            byte[] data = serializeSlot(storeName, slot, baos, dos);
            success = writeRecord(storeName, slot, data);
            baos.close();
            return success;
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Returns false for a missing record, for one of a single byte or fewer, or for a parse error.
     * It returns true whenever the record parses, even for names whose branch reads nothing.
     */
    public static boolean loadSlot(String storeName, int slot) {
        boolean success = true;
        try {
            byte[] data = readRecord(storeName, slot);
            // One-byte placeholders from clearSlot and from writeRecord's padding, as well as
            // zero-length records, count as empty.
            if (data != null && data.length > 1) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                readSlot(storeName, slot, dis);
                dis.close();
            } else {
                success = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Opens the store with creation enabled, so reading a name that was never saved creates an
     * empty store and returns null.
     */
    private static byte[] readRecord(String storeName, int slot) {
        byte[] buffer = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            // A slot beyond the record count yields null. For example, slot 2 in a store holding
            // one record returns null.
            if (rs != null && rs.getNumRecords() >= slot) {
                buffer = rs.getRecord(slot);
            }
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
        return buffer;
    }
}
