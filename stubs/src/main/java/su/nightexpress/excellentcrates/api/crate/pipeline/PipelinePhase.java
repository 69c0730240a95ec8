// Stand-in for ExcellentCrates (see README): when a stage runs during an opening.
package su.nightexpress.excellentcrates.api.crate.pipeline;

public enum PipelinePhase {
    /** Before the reward is rolled. */
    PRE_ROLL
}
