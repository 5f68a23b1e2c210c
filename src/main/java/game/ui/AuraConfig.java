/*
 * Static aura table: pipe-delimited aura texts, with enabled flags and levels held in parallel
 * arrays at the same index.
 */
package game.ui;

public final class AuraConfig {
   /**
    * Each entry splits on "|" into a name, a short description, an empty field, and a description
    * where X% marks the value.
    */
   public static final String[] AURA_TEXTS = new String[]{
      "勇气|施加一个永久的勇气光环，提升主角的攻击力||\t施加一个永久的勇气光环，提升主角的X%攻击力",
      "专注|施加一个永久的专注光环，提升主角的命中率和闪避||施加一个永久的专注光环，提升主角的X%命中率和闪避",
      "知识|施加一个永久的永生光环，提升主角的暴击率||施加一个永久的永生光环，提升主角的X%暴击率",
      "祝福|施加一个永久的祝福光环，提升主角的防御和幸运值||施加一个永久的祝福光环，提升主角的X%防御和幸运值",
      "永生|施加一个永久的知识光环，提升主角的魔法和生命恢复速度||施加一个永久的知识光环，提升主角X%的魔法和生命恢复速度"
   };
   public static boolean[] auraEnabled = new boolean[AURA_TEXTS.length];
   public static int[] auraLevels = new int[AURA_TEXTS.length];

   public static void init() {
      // No initialization needed - arrays are pre-allocated
   }
}
