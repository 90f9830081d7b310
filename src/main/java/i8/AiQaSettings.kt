package i8

/** The app's platform and version, as the message sender names them. */
typealias AiQaSettings = config.AiQaSettings
