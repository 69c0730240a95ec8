// Stand-in for ExcellentCrates (see README): marks a type as a component of an opening.
package su.nightexpress.excellentcrates.api.crate.pipeline.context;

public interface PipelineComponent {
}
