/*
 * One callback carries every statistic; event selects whether value or elapsedMillis holds the
 * number.
 */
package app.styleables.stats;

/**
 * Receives playback statistics from VideoPlayer: 1 open, 2 prepared (prepare time in
 * elapsedMillis), 5 stop, 9 seek done (seek time in value).
 */
public interface StatsListener {
    void report(int event, float value, Object data, float elapsedMillis, String info);
}
