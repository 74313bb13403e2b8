/*
 * Collection of ProfileSetting rows bound to the ProfileSettings table; new rows are created as
 * empty ProfileSetting objects.
 */
package jaltadex.zenrimex.logic;

public class ProfileSettings extends SurveyObjectCollection<ProfileSetting>{
	private static String sTableName = "ProfileSettings";

	@Override
	public String GetTableName() {
		return sTableName;
	}

	@Override
	protected ProfileSetting CreateNewObject() {
		return new ProfileSetting();
	}
	
	@Override
	public void Add(ProfileSetting inSettings) {
		super.Add(inSettings);
	}
	
	@Override
	public void Remove(int index) {
		// Rejects any index outside 0..size()-1 before delegating, so index 3 on a three-item list
		// throws.
		if (index > this.size()-1 || index < 0) {
			throw new IndexOutOfBoundsException("ProfileSetting does not exist");
		}
		super.Remove(index);
	}
}
