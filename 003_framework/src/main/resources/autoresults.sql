-- Results database (ATOM) of the 003 framework: AtomLogger and the results DAOs write here.
CREATE DATABASE IF NOT EXISTS autoresults;
USE autoresults;

CREATE TABLE IF NOT EXISTS runResults (
    runResultsId INT AUTO_INCREMENT PRIMARY KEY,
    runId VARCHAR(255) NOT NULL,
    result VARCHAR(64) NOT NULL,
    closedDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS results (
    resultsId INT AUTO_INCREMENT PRIMARY KEY,
    companyId INT,
    productId INT,
    runId VARCHAR(255),
    runDate DATETIME,
    testName VARCHAR(255),
    testTags VARCHAR(255),
    testDescription TEXT,
    testExecutionTime INT,
    testMethodFailureReason TEXT,
    buildId VARCHAR(64),
    customerBuildId VARCHAR(64),
    deviceType VARCHAR(64),
    deviceName VARCHAR(255),
    result VARCHAR(32),
    operatingSystem VARCHAR(64),
    osVersion VARCHAR(64),
    manufacturer VARCHAR(255),
    s3LogUrl TEXT
);

CREATE TABLE IF NOT EXISTS driverCreation (
    driverCreationId INT AUTO_INCREMENT PRIMARY KEY,
    companyId INT,
    runId VARCHAR(255),
    runDate DATETIME,
    deviceName VARCHAR(255),
    creationTime VARCHAR(64),
    runType VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS driverExceptions (
    driverExceptionsId INT AUTO_INCREMENT PRIMARY KEY,
    runId VARCHAR(255),
    companyId INT,
    runDate DATETIME,
    deviceName VARCHAR(255),
    driverException TEXT,
    labProjectName VARCHAR(255),
    runType VARCHAR(64)
);
