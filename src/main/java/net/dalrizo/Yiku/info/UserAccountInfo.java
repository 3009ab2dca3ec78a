/*
 * Holds score and balance as doubles, but both setters take int, so only whole numbers can be
 * stored.
 */
package net.dalrizo.Yiku.info;

public class UserAccountInfo {

    private double score;
    private double balance;

    public double getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
