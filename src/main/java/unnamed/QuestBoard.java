/*
 * A quest board: how many quests it offers and their quest ids.
 */
package unnamed;

public class QuestBoard {
    public static QuestBoard[] boards = new QuestBoard[0];
    public int count;
    public int[] questIds;
}
