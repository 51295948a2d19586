package com.dangdang.original.common.manager;

class AndGoldManager$2 implements Runnable {
    final AndGoldManager manager;

    AndGoldManager$2(AndGoldManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Once over count, it neither shows nor reschedules, which ends today's chain.
        if (!AndGoldManager.isOverCountToday(manager)) {
            AndGoldManager.showAndGold(manager);
            manager.scheduleNext();
        }
    }
}
