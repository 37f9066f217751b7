package com.brivalin.automation;

import net.minecraft.class_1799;
import net.minecraft.class_2350;

/**
 * A block entity whose faces can be configured for pipes and hoppers: each side has a mode, a
 * priority and an item filter, all held in its EndpointIoConfig.
 */
public interface PipeCompatibleEndpoint {

    EndpointIoConfig getEndpointIoConfig();

    void setEndpointMode(class_2350 side, EndpointSideMode mode);

    void setEndpointPriority(class_2350 side, int priority);

    void markEndpointConfigChanged();

    default EndpointSideMode getEndpointMode(class_2350 side) {
        return getEndpointIoConfig().getMode(side);
    }

    default int getEndpointPriority(class_2350 side) {
        return getEndpointIoConfig().getPriority(side);
    }

    default EndpointItemFilter getEndpointFilter(class_2350 side) {
        return getEndpointIoConfig().getFilter(side);
    }

    default int getEndpointFilterSlots() {
        return getEndpointIoConfig().getFilterSlots();
    }

    default boolean canActivePush(class_2350 side) {
        return getEndpointMode(side).allowsActivePush();
    }

    default boolean canActivePull(class_2350 side) {
        return getEndpointMode(side).allowsActivePull();
    }

    /**
     * Filters only apply to INPUT and OUTPUT faces; a NORMAL face ignores its filter.
     */
    default boolean canAutomationInsert(class_2350 side, class_1799 stack) {
        EndpointSideMode mode = getEndpointMode(side);
        return mode.allowsInsert() && (mode != EndpointSideMode.INPUT || getEndpointFilter(side).matches(stack));
    }

    default boolean canAutomationExtract(class_2350 side, class_1799 stack) {
        EndpointSideMode mode = getEndpointMode(side);
        return mode.allowsExtract() && (mode != EndpointSideMode.OUTPUT || getEndpointFilter(side).matches(stack));
    }
}
