/*
 * Holds server statistics for one pack type and turns a user's completion score into a percentile
 * and an estimated rank. The constructor parses the breakdown string once into counts per index.
 * calculateUserRank builds on calculateUserPercentile and scales the sample total by a multiplier
 * from ConfigManager.
 */
package com.telvevel.logocore.models.types;

import com.google.gson.annotations.SerializedName;

import com.telvevel.logocore.models.config.ConfigManager;

public class PackTypeStats {
    public static final int PERCENTILE_MINIMUM_TOTAL = 100;
    /**
     * Read once when the class is initialized, so later config changes are not seen.
     */
    public static final double TOTAL_MULTIPLIER = ConfigManager.getInstance().getUserSampleTotalMultiplier();

    private double mean;
    private int total;
    private int tid;
    @SerializedName("breakdown")
    private String breakDownString;
    private int[] breakdownArray;
    @SerializedName(value = "stdDev", alternate = { "std_dev" })
    private double standardDeviation;

    public PackTypeStats(int tid, double mean, double standardDeviation, int total, String breakDownString) {
        this.tid = tid;
        this.mean = mean;
        this.standardDeviation = standardDeviation;
        this.total = total;
        this.breakDownString = breakDownString;
        this.setBreakdownArray(breakDownString);
    }

    private void setBreakdownArray(String breakDownString) {
        // Entries that are not numbers become 0; for example, "5,x,7" gives [5, 0, 7]. A null
        // string throws.
        String[] array = breakDownString.split(",");
        this.breakdownArray = new int[array.length];

        for (int i = 0; i < array.length; i++) {
            try {
                this.breakdownArray[i] = Integer.parseInt(array[i]);
            } catch (NumberFormatException e) {
                this.breakdownArray[i] = 0;
            }
        }

    }

    public double calculateUserPercentile(int typeCompletionScore) {
        // Samples smaller than 100 give a percentile of 0.
        if(this.total < PERCENTILE_MINIMUM_TOTAL) {
            return 0.0d;
        }
        // If the completion score is below 1, then it's going to be below the cutoff, which is the first index
        if (typeCompletionScore < 1) {
            return 0.0d;
        }
        int belowCutoffTotal = 0;

        // Sums the first typeCompletionScore entries, stopping at the array end. Example:
        // breakdown "10,20,30,40" with total 100 and score 2 gives 30 / 100 * 100 = 30.0.
        for (int index = 0; index < typeCompletionScore && index < this.breakdownArray.length; index++) {
            belowCutoffTotal += this.breakdownArray[index];
        }
        return ((double) belowCutoffTotal / (double) this.total) * 100.0d;
    }

    public double calculateUserRank(int typeCompletionScore) {
        // Example: total 100 with multiplier 2.0 gives 200 players. A 30 percentile leaves 200 -
        // 60 = 140 above, so the rank is 141. A percentile of 0 gives totalPlayers + 1.
        int totalPlayers = (int) (this.total * TOTAL_MULTIPLIER);
        double percentile = this.calculateUserPercentile(typeCompletionScore) / 100.0;
        double numPlayersAbove = totalPlayers - (percentile * totalPlayers);
        double userRank = Math.ceil(numPlayersAbove) + 1.0;
        return userRank;
    }

    public String getBreakDownString() {
        return this.breakDownString;
    }

    public double getMean() {
        return this.mean;
    }

    public double getStandardDeviation() {
        return this.standardDeviation;
    }

    public int getTid() {
        return this.tid;
    }

    public int getTotal() {
        return this.total;
    }
}
