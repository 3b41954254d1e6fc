// Stand-in for ironSource's reward placement (com.ironsource.mediationsdk.model): nothing of it is read.
package com.ironsource.mediationsdk.model;

public class Placement {
}
