package com.google.android.libraries.bluetoothle.app;

import com.google.common.base.Preconditions;

import java.util.Arrays;

/**
 * Finite state machine.
 */
public class Fsm {

    /**
     * The state is a bare int with no range check; any value, including one no caller defines, is
     * accepted by the constructor and set().
     */
    private int fsmState;

    public Fsm(int initial) {
        this.fsmState = initial;
    }

    public int get() {
        return fsmState;
    }

    public void set(int newFsmState) {
        this.fsmState = newFsmState;
    }

    public boolean is(int thatFsmState) {
        return this.fsmState == thatFsmState;
    }

    /**
     * Returns false when no states are passed; the flag and break only stop at the first match.
     */
    public boolean any(int... thoseFsmStates) {
        boolean any = false;
        for (int thatFsmState : thoseFsmStates) {
            if (fsmState == thatFsmState) {
                any = true;
                break;
            }
        }
        return any;
    }

    /**
     * Asserts that the actual state is in the expected state. If not, an {@link
     * IllegalStateException} is thrown.
     *
     * @param expectedFsmState the state that the actual fsmState should be
     * @throws IllegalStateException if {@code expectedFsmState != fsmState}
     */
    public void checkState(int expectedFsmState) {
        Preconditions.checkState(fsmState == expectedFsmState, "Unexpected state: fsmState=%s expectedFsmState=[%s]",
                fsmState, expectedFsmState);
    }

    /**
     * Asserts that the actual state is in any of the expected states.
     *
     * @param expectedFsmStates set of possible states that actual fsmState should be
     * @throws IllegalStateException if fsmState is not in {@code expectedFsmStates}
     */
    public void checkState(int... expectedFsmStates) {
        // With an empty array no state matches, so this always throws.
        for (int expectedFsmState : expectedFsmStates) {
            if (fsmState == expectedFsmState) {
                return;
            }
        }
        // Unlike the single-state overload, this formats the accepted states with Arrays.toString,
        // e.g. "fsmState=2 expectedFsmStates=[0, 1]".
        throw new IllegalStateException(String.format("Unexpected state: fsmState=%s expectedFsmStates=%s", fsmState,
                Arrays.toString(expectedFsmStates)));
    }

    /**
     * Asserts that the actual state is in the expected state, and then transitions the fsmState.
     *
     * @param expectedFsmState the state that the actual fsmState should be
     * @param newFsmState the new fsmState to transition to
     * @throws IllegalStateException if {@code expectedFsmState != fsmState}
     */
    public void transition(int expectedFsmState, int newFsmState) {
        // The check runs before the assignment, so a failed check leaves the state unchanged.
        checkState(expectedFsmState);
        fsmState = newFsmState;
    }

    /**
     * Asserts that the actual state is in any of the expected states, and then transitions the state.
     *
     * @param expectedFsmStates states that the actual fsmState should be one of to transition
     * @param newFsmState new state to transition to
     * @throws IllegalStateException if fsmState is not in {@code expectedFsmStates}
     */
    public void transition(int[] expectedFsmStates, int newFsmState) {
        // A call with one state chooses the (int, int) overload; this one needs an explicit array.
        checkState(expectedFsmStates);
        fsmState = newFsmState;
    }

    @Override
    public String toString() {
        return Integer.toString(fsmState);
    }
}
