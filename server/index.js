// Local Parse Server for the app (tests and the start command) (parse-server 9.10.0 on Node 20.19+).
// Env: PORT (1337), DATABASE_URI, APP_ID, MASTER_KEY, MAINTENANCE_KEY, LOG_LEVEL
const express = require('express');
const { ParseServer } = require('parse-server');

const port = parseInt(process.env.PORT || '1337', 10);
const host = '127.0.0.1';
const mount = '/parse';
const url = `http://${host}:${port}${mount}`;

const config = {
  appId: process.env.APP_ID || 'nyheter',
  masterKey: process.env.MASTER_KEY || 'dev-master',             // only 127.0.0.1/::1 may use it (masterKeyIps default)
  maintenanceKey: process.env.MAINTENANCE_KEY || 'dev-maintenance', // marked required in 9.x option definitions
  databaseURI: process.env.DATABASE_URI || 'postgres://app:app@127.0.0.1:5433/app',
  serverURL: url,
  publicServerURL: url,                         // file URLs handed to the client
  allowClientClassCreation: true,               // default false: client POST to a new class -> 119 "Permission denied"
  fileUpload: { enableForPublic: true },        // default false: SDK uploads without a session -> 130 "File upload by public is disabled."
  filesAdapter: {                               // mandatory with Postgres: the default GridFS adapter wants a mongodb:// URI
    module: '@parse/fs-files-adapter',
    options: { filesSubDirectory: 'app' },  // -> ./files/app/
  },
  logLevel: process.env.LOG_LEVEL || 'info',
  verifyServerUrl: false,
};

(async () => {
  const t0 = Date.now();
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use(mount, server.app);
  app.listen(port, host, () => {
    console.log(`READY parse-server ${require('parse-server/package.json').version} on ${url} in ${Date.now() - t0} ms`);
  });
})().catch((e) => { console.error('START FAILED', e); process.exit(1); });
