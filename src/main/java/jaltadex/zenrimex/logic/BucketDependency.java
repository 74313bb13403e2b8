/*
 * Plain holder grouping a bucket with a question, answer, topic and group number.
 */
package jaltadex.zenrimex.logic;

public class BucketDependency {
	public MetaBucket MetaBucket;
	public Question Question;
	public Answer Answer;
	public Topic Topic;
	public int GroupID;
}
