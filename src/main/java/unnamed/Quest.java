/*
 * A quest loaded from script block 0 by ScriptEngine.init; its state rises from 1 to 99 when its
 * goal map loads, and saves keep it.
 */
package unnamed;

public class Quest {
    public static Quest[] quests = new Quest[0];
    public int state;
    public int kind;
    public String title;
    public String description;
    public String acceptText;
    public String completeText;
    /**
     * -32768 marks an unused reward slot, which giveReward skips.
     */
    public int rewardStat1 = -32768;
    public int rewardValue1;
    public int rewardStat2 = -32768;
    public int rewardValue2;
    public short rewardItem = -32768;
    public int rewardItemCount;
    public short rewardEquip = -32768;
    public int rewardEquipCount;
}
