package com.core.bevtree;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BevTreeTest {

    static class Board {
        boolean enemy;
        boolean lowHp;
        List<String> log = new ArrayList<>();
    }

    /** Logs start, each run and finish; finishes on its runs-th run. */
    static class Leaf extends BevNodeTerminal<Board> {
        final String name;
        final int runs;
        int count;

        Leaf(String name, int runs) {
            this.name = name;
            this.runs = runs;
        }

        protected void doStart(Board board) {
            count = 0;
            board.log.add("start " + name);
        }

        protected BevRunningStatus doRun(Board board) {
            board.log.add("run " + name);
            return ++count >= runs ? BevRunningStatus.FINISH : BevRunningStatus.RUNNING;
        }

        protected void doFinish(Board board) {
            board.log.add("finish " + name);
        }
    }

    @Test
    public void treePicksAndRunsTheRightLeaves() {
        Precondition<Board> enemy = board -> board.enemy;
        Precondition<Board> lowHp = board -> board.lowHp;

        BevNodeSequence<Board> fight = new BevNodeSequence<>();
        fight.setPrecondition(new PreconditionAND<>(enemy, new PreconditionNOT<>(lowHp)));
        fight.addChild(new Leaf("aim", 1));
        fight.addChild(new Leaf("shoot", 2));
        BevNodeParallel<Board> flee = new BevNodeParallel<>();
        flee.setPrecondition(new PreconditionOR<>(lowHp, board -> false));
        flee.addChild(new Leaf("run", 2));
        flee.addChild(new Leaf("shout", 1));
        BevNodeLoop<Board> patrol = new BevNodeLoop<>(2);
        patrol.addChild(new Leaf("walk", 1));
        BevNodePrioritySelector<Board> alarm = new BevNodePrioritySelector<>();
        alarm.addChild(flee);
        alarm.addChild(fight);
        BevNodeNonePrioritySelector<Board> root = new BevNodeNonePrioritySelector<>();
        root.addChild(alarm);
        root.addChild(patrol);

        Board board = new Board();
        tick(root, board);
        board.enemy = true;
        tick(root, board);
        tick(root, board);
        tick(root, board);
        board.lowHp = true;
        tick(root, board);
        tick(root, board);

        assertEquals(Arrays.asList(
                "start walk", "run walk", "finish walk",
                "start walk", "run walk", "finish walk",
                "start aim", "run aim", "finish aim",
                "start shoot", "run shoot",
                "start run", "run run", "start shout", "run shout", "finish shout",
                "run run", "finish run", "start shout", "run shout", "finish shout"), board.log);
    }

    @Test
    public void loopFinishesAfterItsLastTickAndALeafStartsEachRun() {
        BevNodeLoop<Board> loop = new BevNodeLoop<>(3);
        loop.addChild(new Leaf("a", 1));
        BevNodeSequence<Board> sequence = new BevNodeSequence<>();
        sequence.addChild(loop);
        sequence.addChild(new Leaf("b", 1));
        Board board = new Board();
        for (int i = 0; i < 4; i++) {
            tick(sequence, board);
        }
        assertEquals(Arrays.asList("start a", "run a", "finish a", "start a", "run a", "finish a",
                "start a", "run a", "finish a", "start b", "run b", "finish b"), board.log);

        Leaf twice = new Leaf("x", 2);
        board.log.clear();
        for (int i = 0; i < 4; i++) {
            tick(twice, board);
        }
        assertEquals(Arrays.asList("start x", "run x", "run x", "finish x",
                "start x", "run x", "run x", "finish x"), board.log);
    }

    private static void tick(BevNode<Board> root, Board board) {
        if (root.evaluate(board)) {
            root.tick(board);
        }
    }
}
