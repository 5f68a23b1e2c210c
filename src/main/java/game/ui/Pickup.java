package game.ui;

// 只被类型判断的敌方类型（Actor.isNear、Hero.isValidTarget 等处与 Enemy、CombatUnit 并列），现存代码中没有它的实体
public abstract class Pickup extends Actor {
}
