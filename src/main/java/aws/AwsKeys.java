package aws;

import com.galsaza.utils.ProjectConfigReader;

/** The app's AWS access key pair, from project_config.json (keys aws_access_key, aws_secret_key). */
public abstract class AwsKeys {
    public static String getAccessKey() {
        return ProjectConfigReader.getInstance().getString("aws_access_key");
    }

    public static String getSecretKey() {
        return ProjectConfigReader.getInstance().getString("aws_secret_key");
    }
}
