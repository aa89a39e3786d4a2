package com.norvavo.auto.sample;

/**
 * A second user class, run with ResultsSample in one TestNG run: its tests (the same three, under
 * its own name) report into the run's one session.
 */
public class SecondResultsSample extends ResultsSample {
}
